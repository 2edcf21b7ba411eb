/*
 * Uniform outcome of channel operations. It carries an int code where SUC (0) means success and
 * negative values are errors, a message, an accumulated trace, an optional cause, and a nested
 * ChannelResult with the check flag, read values and per-version check results. Static factories
 * build error results whose messages embed the path. Getters marked JSONField(serialize = false)
 * are left out when fastjson serializes it.
 */
package com.fenvevio.gpms.sdk;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Map;

public class Result {

    /**
     * isSuccess compares only against this value, so every other code, including each one below,
     * counts as failure.
     */
    public static final int SUC = 0;
    public static final int ERROR_FILE_NOT_FOUND = -1;
    public static final int ERROR_FILE_NOT_ACCESS = -2;
    public static final int ERROR_FILE_FORMAT_INCORRECT = -3;
    public static final int ERROR_UNKNOWN = -4;
    public static final int ERROR_NOT_HAS_SIG_BLOCK = -5;
    public static final int ERROR_VERFIY = -6;
    public static final int ERROR_WRITE = -7;
    public static final int ERROR_NOT_CHECK = -8;
    public static final int ERROR_ALREADY_WRITE = -9;
    public static final int ERROR_MESSAGE_INVALID = -10;
    public static final int ERROR_NOT_HAS_META = -11;
    public static final int ERROR_HAS_COMMENT = -12;

    public static final String SUC_MESSAGE = "success";

    /**
     * Defaults to success with message "success"; procedures start from this, so an untouched
     * result looks successful but its check flag is false.
     */
    public Result() {
        this.code = SUC;
        this.message = SUC_MESSAGE;
    }

    public Result(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public Result(int code, String message, Throwable e) {
        this.code = code;
        this.message = message;
        this.e = e;
    }

    /**
     * Calls e.getMessage(), so e must be non-null or a NullPointerException is thrown; the same
     * holds for hasComment, notAccess and unknown.
     */
    public static Result notFound(String path, Throwable e){
        return new Result(ERROR_FILE_NOT_FOUND, "file not found:" + path + ",errmsg:"+ e.getMessage(), e);
    }

    public static Result hasComment(String path, Throwable e){
        return new Result(ERROR_HAS_COMMENT, "file has comment:" + path + ",errmsg:"+ e.getMessage(), e);
    }

    public static Result notAccess(String path, Throwable e){
        return new Result(ERROR_FILE_NOT_ACCESS, "file not access:" + path + ",errmsg:"+ e.getMessage(), e);
    }

    public static Result notWrite(String path){
        return new Result(ERROR_WRITE, "not write:" + path);
    }

    public static Result notFormat(String path){
        return new Result(ERROR_FILE_FORMAT_INCORRECT, "file format is incorrect:" + path);
    }

    public static Result notCheck(String path){
        return new Result(ERROR_NOT_CHECK, "file not check:" + path);
    }

    public static Result unknown(String path, Throwable e){
        return new Result(ERROR_UNKNOWN, "unknown error:" + path + ",errmsg:" + e.getMessage(), e);
    }

    public static Result alreadyWrite(String path){
        return new Result(ERROR_ALREADY_WRITE, "already write channel:" + path);
    }

    /**
     * Client returns this when none of the v3, v2 or v1 checks passes.
     */
    public static Result messageValid(String path){
        return new Result(ERROR_MESSAGE_INVALID, "will write message invalid:" + path);
    }

    private int code;
    private String message;

    /**
     * ChannelProcedure and Client fill this from the accumulated context trace at the end of each
     * call; it is null until then.
     */
    private String trace;

    /**
     * Created eagerly, so getResult() is non-null unless setResult(null) is called.
     */
    private ChannelResult result = new ChannelResult();

    private Throwable e;

    @JSONField(serialize = false)
    public Throwable getE() {
        return e;
    }

    public void setE(Throwable e) {
        this.e = e;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ChannelResult getResult() {
        return result;
    }

    public void setResult(ChannelResult result) {
        this.result = result;
    }

    public String getTrace() {
        return trace;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }

    /**
     * Derived from code on each call rather than stored, so setCode changes it directly.
     */
    @JSONField(serialize = false)
    public boolean isSuccess(){
        return this.code==SUC;
    }

    @Override
    public String toString() {
        return "Result{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", result=" + result +
                ", trace='" + trace + '\'' +
                '}';
    }

    /**
     * Holds two kinds of data: check and val, used within one procedure run, and the v1 to v3
     * flags and codes, which Client.check fills in.
     */
    public static class ChannelResult {

        public int getV1Code() {
            return v1Code;
        }

        public void setV1Code(int v1Code) {
            this.v1Code = v1Code;
        }

        public int getV2Code() {
            return v2Code;
        }

        public void setV2Code(int v2Code) {
            this.v2Code = v2Code;
        }

        private boolean v1;

        private int v1Code;

        private boolean v2;

        private int v2Code;

        private boolean v3;

        private int v3Code;
        /**
         * Gate that ChannelProcedure and Client read before reading or writing; false by default
         * and excluded from JSON output.
         */
        private boolean check;
        /**
         * Key/value pairs produced by a reader; Client.read treats null as no value and falls back
         * to the next version.
         */
        private Map<String,String> val;

        public boolean isV1() {
            return v1;
        }

        public void setV1(boolean v1) {
            this.v1 = v1;
        }

        public boolean isV2() {
            return v2;
        }

        public void setV2(boolean v2) {
            this.v2 = v2;
        }

        @JSONField(serialize = false)
        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        public Map<String, String> getVal() {
            return val;
        }

        public void setVal(Map<String, String> val) {
            this.val = val;
        }

        /**
         * Fields are separated by backticks; check and val are omitted.
         */
        @Override
        public String toString() {
            return "v1=" + v1 +
                    "`v2=" + v2 +
                    "`v3=" + v3 +
                    "`v1Code=" + v1Code +
                    "`v2Code=" + v2Code +
                    "`v3Code=" + v3Code;
        }

        public boolean isV3() {
            return v3;
        }

        public void setV3(boolean v3) {
            this.v3 = v3;
        }

        public int getV3Code() {
            return v3Code;
        }

        public void setV3Code(int v3Code) {
            this.v3Code = v3Code;
        }
    }

}
