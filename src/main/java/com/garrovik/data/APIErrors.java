package com.garrovik.data;

import java.io.Serializable;

/**
 * An error body from the server: {"message": ..., "errors": [{"resource", "field", "code"}]}.
 */
public class APIErrors {
    private String message;
    private APIError[] errors;

    public String getMessage() {
        return message;
    }

    public APIError[] getErrors() {
        return errors;
    }

    public static class APIError implements Serializable {
        private String resource;
        private String field;
        private String code;

        public String getField() {
            return field;
        }

        public String getCode() {
            return code;
        }

        @Override
        public String toString() {
            return "resource: " + resource + ", field: " + field + ", code: " + code;
        }
    }
}
