/*
 * Groups three plain holders with public mutable fields. One is an id and name pair, one adds a
 * type string to that pair through inheritance, and CloudStation holds a string id and pass.
 */
package com.ixdenix.ags.model;

/**
 * 二维码实体类
 */
public class QrCodeModel {

    public static class QrResult {
        public long id;

        public String name;

        public QrResult(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static class Result extends QrResult {
        public String type;

        public Result(String type, long id, String name) {
            super(id, name);
            this.type = type;
        }

    }

    public static class CloudStation {
        public String id;

        public String pass;

        public CloudStation(String id, String pass) {
            this.id = id;
            this.pass = pass;
        }
    }
}
