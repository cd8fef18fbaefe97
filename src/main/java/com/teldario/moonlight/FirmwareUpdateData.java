/*
 * Holds one firmware update's version, URI and details as plain strings, set by the constructor
 * and replaceable through the setters, with no parsing or checks.
 */
package com.teldario.moonlight;

public class FirmwareUpdateData {
    String Version;
    String Uri;
    String Details;
    FirmwareUpdateData(String version,String uri,String details){
        this.Version = version;
        this.Uri = uri;
        this.Details = details;
    }
    void SetVersion(String version){
        this.Version = version;
    }
    String  GetVersion(){
        return this.Version;
    }

    void SetUri(String uri){
        this.Uri = uri;
    }
    String  GetUri(){
        return this.Uri;
    }

    void SetDetails(String details){
        this.Details = details;
    }
    String  GetDetails(){
        return this.Details;
    }
}
