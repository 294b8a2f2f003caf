/*
 * Holds the outcome of one request: its type, task id, raw response text, a result code and a list
 * of data items. build_failed makes an empty response marked RESULT_FAILED. parse decodes the
 * bytes as UTF-8 and hands the response to JSONParser.parseResponse.
 */
package com.calvilor.independent.network;

import com.calvilor.independent.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class Response {
    public String mCacheDir = null;

    private String mRawContent = null;

    private int mRequestType;

    private int mTaskId;

    private ArrayList<Object> mDataList = new ArrayList<Object>();
    
    private int mResult = 1000;
    
    public boolean mIsJsonValid = true;
    
    public int getTaskId() {
        return mTaskId;
    }

    public void setTaskId(int taskId) {
        this.mTaskId = taskId;
    }

    public static Response build_failed(Request req) {
        Response r = new Response(req.mRequestType);
        r.setResult(Constants.RESULT_FAILED);
        return r;
    }

    public static Response parse(byte[] data, Request req) throws Exception {
        Response r = new Response(req.mRequestType);
        try {
            // Every Java platform must support UTF-8, so this catch is not expected to run; if it
            // did, the raw content would stay null before parsing.
            r.setRawContent(new String(data, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Exceptions from the parser are not caught here; they reach the caller through throws
        // Exception.
        JSONParser.parseResponse(r);
        return r;
    }

    public void setRawContent(String content) {
        mRawContent = content;
    }

    public String getRawContent() {
        return mRawContent;
    }

    public void setResult(int result) {
        mResult = result;
    }

    public int getResult() {
        return mResult;
    }

    public int getRequestType() {
        return mRequestType;
    }

    

    public void add_data(Object item) {
        mDataList.add(item);
    }

    public ArrayList<Object> get_data() {
        return mDataList;
    }

    public Response(int requestType) {
        mRequestType = requestType;
    }
}
