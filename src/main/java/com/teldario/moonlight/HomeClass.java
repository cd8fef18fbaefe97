/*
 * Plain Serializable holder of a home's name and database id, so it can travel inside an Intent or
 * Bundle.
 */
package com.teldario.moonlight;

import java.io.Serializable;

public class HomeClass implements Serializable {
    public static final String TAG = "HomeClass";
    private String HomeName;
    private int HomeId;
    /**
     * The no-argument form gives an empty name and id -1.
     */
    HomeClass(){
        this.HomeName = "";
        this.HomeId = -1;
    }
    HomeClass(String name,int id){
        this.HomeName = name;
        this.HomeId = id;
    }
    public int GetHomeId(){
        return (this.HomeId);
    }
    public void SetHomeId(int id){
        this.HomeId = id;
    }
    public void SetHomeName(String name){
        this.HomeName = name;
    }
    public String GetHomeName(){
        return(this.HomeName);
    }
}
