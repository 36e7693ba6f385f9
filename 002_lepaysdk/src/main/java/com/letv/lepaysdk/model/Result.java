/*
 * Wraps a response's code, error code, message and data string, which fromJsonObject fills from a
 * JSON object.
 */
package com.letv.lepaysdk.model;

import org.json.JSONObject;

public class Result {
    // 返回码
    public int code = -1;
    /** 错误码  */
    public int errorcode;
    /** 错误信息*/
    public String msg ;
    //数据
    public String data = new String();

    /**
     *
     * 得到一个result的实体类
     * @param json
     * @return
     */
    public static Result fromJsonObject(JSONObject json){
        Result result = new Result();
        // The -1 default for code applies only to instances made directly. fromJsonObject reads
        // code with optInt, so a missing key gives 0.
        result.code = json.optInt("code");
        result.errorcode = json.optInt("errorcode");
        result.msg = json.optString("msg");
        // data becomes an empty string when the key is absent. An object or array value is stored
        // as its JSON text.
        result.data = json.optString("data");
        return result;
    }
    @Override
    public String toString() {

        return "Result [code=" + code + ",errorcode=" + errorcode+" ,errormsg=" + msg + ",data=" + data + "]";
    }

    public static class ResultConstant{
        /**
         * These hold the same key names as the literals in fromJsonObject, which does not read
         * them. There is no constant for "data".
         */
        public static String errormsg = "msg";
        public static String errorcode = "errorcode";
        public static String code = "code";
    }

}
