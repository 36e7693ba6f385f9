package com.letv.letvsdk.network;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * One request to the SDK service, made by RequestMaker through the Builder. start() sends it on
 * HttpRequestManager's threads; the listener is then called on the main thread, and
 * getResponseObject() holds the parsed answer.
 */
public class IRequest<T> {

    /**
     * Its name() is used as the HTTP method.
     */
    public enum RequestMethod {
        GET
    }

    public enum RequestProtocol {
        HTTP
    }

    RequestMethod requestMethod;
    RequestProtocol requestProtocol;
    String urlString;
    /**
     * Counts extra attempts after the first; 0 means a single attempt.
     */
    int retryNumber;
    Type modelType;
    /**
     * true: only an answer whose code is the service's success code counts as success; any other
     * code goes to onNetworkCompleteFailed. false: the caller reads the code itself.
     */
    boolean useCustomRules;
    /**
     * Must not be null. An empty map still sends the address with a trailing "?".
     */
    Map<String, String> paramsMap;
    Object tag;
    OnNetworkCompleteListener<T> listener;
    /**
     * Set by HttpRequestAsyncTask when an attempt parses the body.
     */
    IResponse<T> responseObject;

    /**
     * Requests are created only through the Builder.
     */
    private IRequest() {
    }

    public IRequest<T> setOnNetworkCompleteListener(OnNetworkCompleteListener<T> listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        // Passes the listener set at this moment, so set it before start().
        HttpRequestManager.getInstance().start(this, listener);
    }

    public IResponse<T> getResponseObject() {
        return responseObject;
    }

    public static class Builder<T> {
        /**
         * create() returns this same instance every time; later Builder calls change requests
         * already created.
         */
        private final IRequest<T> request = new IRequest<T>();

        public Builder<T> setRequestMethod(RequestMethod requestMethod) {
            request.requestMethod = requestMethod;
            return this;
        }

        public Builder<T> setRequestProtocol(RequestProtocol requestProtocol) {
            request.requestProtocol = requestProtocol;
            return this;
        }

        public Builder<T> setUrlString(String urlString) {
            request.urlString = urlString;
            return this;
        }

        public Builder<T> setRetryNumber(int retryNumber) {
            request.retryNumber = retryNumber;
            return this;
        }

        public Builder<T> setModelType(Type modelType) {
            request.modelType = modelType;
            return this;
        }

        public Builder<T> setUseCustomRules(boolean useCustomRules) {
            request.useCustomRules = useCustomRules;
            return this;
        }

        public Builder<T> setParamsMap(Map<String, String> paramsMap) {
            request.paramsMap = paramsMap;
            return this;
        }

        public Builder<T> setTag(Object tag) {
            request.tag = tag;
            return this;
        }

        public IRequest<T> create() {
            return request;
        }
    }
}
