/*
 * Holds one switch's ids, names, type code and current value as a Serializable record, read and
 * written through paired setters and getters. SwitchListAdapter reads the type code to choose a
 * fan or a light row, and shows a light as on when the value is 1.
 */
package com.teldario.moonlight;

import java.io.Serializable;

public class SwitchClass implements Serializable {

    int SwitchId;
    int HomeId;
    int RoomId;
    String SwitchActualName;
    String SwitchType;
    String SwitchUserDefineName;
    int Value;

    public SwitchClass()
    {
    }

    /**
     * The user-defined name starts as a copy of the actual name, so a row shows the actual name
     * until SetSwitchUserDefineName changes it.
     */
    public SwitchClass(int _SwitchId, int _HomeId ,int _RoomId,String ActualName,String _SwitchType, int _Value)
    {
        SwitchId = _SwitchId;
        HomeId = _HomeId;
        RoomId = _RoomId;
        SwitchActualName = ActualName;
        SwitchUserDefineName = ActualName;
        Value = _Value;
        SwitchType = _SwitchType;
    }

    public void SetSwitchId(int _SwitchId)
    {
        SwitchId = _SwitchId;
    }

    public int GetSwitchId() {
        return SwitchId;
    }

    public void SetHomeId(int _HomeId)
    {
        HomeId = _HomeId;
    }

    public int GetHomeId() {
        return HomeId;
    }

    public void SetRoomId(int _RoomId)
    {
        RoomId = _RoomId;
    }

    public int GetRoomId() {
        return RoomId;
    }

    public void SetSwitchActualName(String _SwitchActualName)
    {
        SwitchActualName = _SwitchActualName;
    }
    public String GetSwitchActualName()
    {
        return SwitchActualName;
    }

    public void  SetSwitchUserDefineName(String _SwitchUserDefineName)
    {
        SwitchUserDefineName = _SwitchUserDefineName;
    }
    public String GetSwitchUserDefineName()
    {
        return SwitchUserDefineName;
    }

    /**
     * Only the setter is synchronized; GetswitchValue reads the field without taking the lock.
     */
    public synchronized void SetswitchValue(int _Value) { Value = _Value; }
    public  int GetswitchValue() {return Value;}

    public void SetSwitchType(String _SwitchType)
    {
        SwitchType = _SwitchType;
    }
    public String GetSwitchType()
    {
        return SwitchType;
    }
}
