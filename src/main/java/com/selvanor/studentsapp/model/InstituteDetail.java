package com.selvanor.studentsapp.model;

/**
 * One institute of institute_tb: its name, type (college or school), address and logo link. The
 * key is the record's database key, set separately.
 */
public class InstituteDetail {
    private String instituteKey;
    private String institute;
    private String institutetype;
    private String address;
    private String profileUrl;

    public InstituteDetail() {
    }

    public String getInstituteKey() {
        return instituteKey;
    }

    public void setInstituteKey(String instituteKey) {
        this.instituteKey = instituteKey;
    }

    public String getInstitute() {
        return institute;
    }

    public void setInstitute(String institute) {
        this.institute = institute;
    }

    public String getInstitutetype() {
        return institutetype;
    }

    public void setInstitutetype(String institutetype) {
        this.institutetype = institutetype;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }
}
