package com.elnoren.study.contacts.bean;

/**
 * Data of a newly built team or department as the web page hands it over, with its invite-code
 * settings.
 */
public class CreateDeptData {

    private int id;
    private String name;
    private int fid;
    private Deptconfig deptconfig;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public Deptconfig getDeptconfig() {
        return deptconfig;
    }

    public void setDeptconfig(Deptconfig deptconfig) {
        this.deptconfig = deptconfig;
    }

    /**
     * The invite code of a department and the config holding its short link.
     */
    public static class Deptconfig {

        private String incode;
        private Config config;

        public String getIncode() {
            return incode;
        }

        public void setIncode(String incode) {
            this.incode = incode;
        }

        public Config getConfig() {
            return config;
        }

        public void setConfig(Config config) {
            this.config = config;
        }
    }

    /**
     * Share settings of an invite code.
     */
    public static class Config {

        private String shortlink;

        public String getShortlink() {
            return shortlink;
        }

        public void setShortlink(String shortlink) {
            this.shortlink = shortlink;
        }
    }
}
