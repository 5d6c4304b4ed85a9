/*
 * Sends JSON requests over HTTP and turns the replies into Jackson trees. executeHttpGet and
 * executeHttpPostRequest build a request and pass it to executeHttpRequest. That method adds
 * timeouts, the Operator header, optional basic credentials and a default JSON Content-Type, then
 * sends the request through a freshly built client. checkHttpResponse maps selected error statuses
 * to HttpRequestFailedException, and getJsonNode parses the body. The client field is the state
 * shared between sending and closeResponse, so closing must go through the instance that sent the
 * request, which releases both the response and that client.
 */
package com.galnovex.bpm.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galnovex.bpm.BpmException;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

/**
 * 
 * @title: HttpUtils
 * @description: 功能描述： Http 工具
 */
public class HttpUtils {

    /**
     * Credentials for basic authentication; executeHttpRequest registers them only when both are
     * non-null.
     */
    private String userName;
    private String passWord;
    /**
     * Value sent as the Operator request header on every request.
     */
    private String Operator;
    private static final Logger LOGGER = Logger.getLogger(HttpUtils.class);

    /**
     * Replaced by a new client on each executeHttpRequest call and closed by closeResponse, so
     * only the most recently built client is referenced here.
     */
    HttpClient client = null;

    /**
     * Sends a GET and returns the parsed JSON body. An error status listed in checkHttpResponse
     * raises HttpRequestFailedException instead, and the finally block closes the response and
     * client either way.
     */
    public JsonNode executeHttpGet(String url) {
        HttpGet request = new HttpGet(url);
        HttpResponse response = executeHttpRequest(request);
        JsonNode jsonNode = null;
        try {
            checkHttpResponse(response);
            jsonNode =  getJsonNode(response);
        } finally {
            closeResponse(response);
        }
        return jsonNode;
    }

    /**
     * Same flow as executeHttpGet but for a POST; the value returned is the parsed JsonNode, typed
     * as Object.
     */
    public Object executeHttpPostRequest(String url, String requestNode) {
        HttpPost httpPost = new HttpPost(url);
        // A null body sends the POST with no entity; otherwise the string is encoded as UTF-8.
        if (requestNode != null) {
            httpPost.setEntity(new StringEntity(requestNode, "UTF-8"));
        }
        HttpResponse response = executeHttpRequest(httpPost);

        JsonNode jsonNode = null;
        try {
            checkHttpResponse(response);
            jsonNode = getJsonNode(response);
        } finally {
            closeResponse(response);
        }

        return jsonNode;
    }

    /**
     * Returns the raw response without reading it, so the caller owns it and must hand it to
     * closeResponse. IO and protocol failures are logged and rethrown as BpmException carrying
     * only the original message.
     */
    public HttpResponse executeHttpRequest(HttpRequestBase request) {
        if (request instanceof HttpRequestBase) {
            // Both timeouts are 300000 ms, that is five minutes, one for connecting and one for
            // waiting on socket data.
            RequestConfig requestConfig = RequestConfig.custom()
                    .setSocketTimeout(300000)
                    .setConnectTimeout(300000)
                    .build();

            request.setConfig(requestConfig);
        }

        request.addHeader("Operator",Operator);

        CredentialsProvider provider = new BasicCredentialsProvider();
        // Create the authentication scope
        if (userName != null && passWord != null) {
            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(userName, passWord);
            // AuthScope.ANY offers these credentials to any host and realm that challenges; if
            // either value is null the provider stays empty and no authentication is sent.
            provider.setCredentials(AuthScope.ANY, credentials);
        }

        // A new client with a pool cap of 200 connections is built for each request and stored in
        // the field so that closeResponse can close it.
        client = HttpClientBuilder.create().setMaxConnTotal(200).setDefaultCredentialsProvider(provider).build();
        try {
            // A Content-Type already set by the caller is kept; the JSON default is added only
            // when none is present.
            if (request.getFirstHeader("Content-Type") == null) {
                request.addHeader(new BasicHeader("Content-Type", "application/json;charset=utf-8"));
            }
            return client.execute(request);
        } catch (ClientProtocolException e) {
            LOGGER.error("执行请求时报错了", e);
            throw new BpmException(e.getMessage());
        } catch (IOException e) {
            LOGGER.error("执行请求时报错了", e);
            throw new BpmException(e.getMessage());
        }
    }

    /**
     * Only statuses 400, 401, 403, 404, 405, 409, 415 and 500 throw. Any other code, including
     * 2xx, 3xx and other 4xx or 5xx codes, returns normally and the caller parses the body. For
     * 400, 401, 403, 404 and 500 the message comes from getException, which reads the body.
     */
    protected void checkHttpResponse(HttpResponse response) throws HttpRequestFailedException {
        String content = null;
        switch (response.getStatusLine().getStatusCode()) {
            case org.apache.http.HttpStatus.SC_BAD_REQUEST:
                String msg = getException(response, "参数错误");
                throw new HttpRequestFailedException(org.apache
                        .http.HttpStatus.SC_BAD_REQUEST, msg, new RuntimeException("参数错误： "
                        + response.getStatusLine().getReasonPhrase()));
            case org.apache.http.HttpStatus.SC_UNAUTHORIZED:
                msg = getException(response, "无效的用户名密码");
                throw new HttpRequestFailedException(org.apache
                        .http.HttpStatus.SC_UNAUTHORIZED, msg, new RuntimeException(
                        "401无效的用户名密码： "
                                + response.getStatusLine().getReasonPhrase()));
            case org.apache.http.HttpStatus.SC_FORBIDDEN:
                msg = getException(response, "禁止操作！");
                throw new HttpRequestFailedException(org.apache
                        .http.HttpStatus.SC_FORBIDDEN, msg, new RuntimeException(
                        "403 禁止操作，不要重试。这不是认证和授权的问题，这是禁止操作。比如：删除一个执行中流程的任务是不允许的，无论用户或流程任务的状态。： "
                                + response.getStatusLine().getReasonPhrase()));
            case org.apache.http.HttpStatus.SC_NOT_FOUND:
                msg = getException(response, "404");
                throw new HttpRequestFailedException(org.apache
                        .http.HttpStatus.SC_NOT_FOUND, msg, new RuntimeException("404 找不到请求的地址（资源）： "
                        + response.getStatusLine().getReasonPhrase()));
            case org.apache.http.HttpStatus.SC_METHOD_NOT_ALLOWED:
                // The 405, 409 and 415 cases do not read the body; their message is a fixed text
                // plus the reason phrase.
                throw new HttpRequestFailedException(org.apache
                        .http.HttpStatus.SC_METHOD_NOT_ALLOWED, "405 操作失败。使用的资源方法不允许调用： "
                        + response.getStatusLine().getReasonPhrase());
            case org.apache.http.HttpStatus.SC_CONFLICT:
                throw new HttpRequestFailedException(org.apache
                        .http.HttpStatus.SC_CONFLICT, "409 冲突，无法执行请求，因为当前状态与请求的相同： "
                        + response.getStatusLine().getReasonPhrase());
            case org.apache.http.HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE:
                throw new HttpRequestFailedException(org.apache
                        .http.HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE, "415 因为序列化数据包换的对象的类并不在运行Activiti引擎的JVM中，所以无法反序列化： "
                        + response.getStatusLine().getReasonPhrase());
            case org.apache.http.HttpStatus.SC_INTERNAL_SERVER_ERROR:
                String original500Error = "对不起，访问后台服务遇到问题，请稍后再试。";
                msg = getException(response, original500Error);
                // Keeps only the text after the last "Exception:" marker, so
                // "java.lang.IllegalStateException: bad state" becomes " bad state", leading space
                // included. A marker at position 0, or no marker, leaves the message unchanged.
                if (msg != null && msg.indexOf("Exception:") > 0) {
                    msg = msg.substring(msg.lastIndexOf("Exception:") + "Exception:".length(), msg.length());
                }
                throw new HttpRequestFailedException(org.apache
                        .http.HttpStatus.SC_INTERNAL_SERVER_ERROR,
                        msg,
                        new RuntimeException(
                                "500 操作失败。执行操作时出现了预期外的异常。响应体中包含错误的细节。： "
                                        + response.getStatusLine().getReasonPhrase()
                                        + " ----- "
                                        + content));
            default:
                break;
        }
    }

    /**
     * 解析异常
     *
     * @param response
     * @param originalException
     * @return
     */
    private String getException(HttpResponse response, String originalException) {
        // Falls back to originalException when the body is missing, is not JSON or has no
        // exception field. Any parse error is swallowed, so the status-based exception is still
        // thrown.
        String msg = originalException;
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            JsonNode jsonNode = objectMapper.readTree(response.getEntity().getContent());
            if (jsonNode != null) {
                // findValue searches the whole tree and returns the first field named exception,
                // at any depth.
                JsonNode exceptionJson = jsonNode.findValue("exception");
                if (exceptionJson != null) {
                    msg = exceptionJson.asText();
                }
            }
        } catch (Exception e) {
        }
        return msg;
    }

    /**
     * Parses the body into a tree and closes the response in its own finally block. A read or
     * parse failure becomes a BpmException with the cause's message.
     */
    private JsonNode getJsonNode(Object responseObj) throws BpmException {
        HttpResponse response = (HttpResponse) responseObj;
        ObjectMapper objectMapper = new ObjectMapper();
        JsonNode responseNode;
        try {
            responseNode = objectMapper.readTree(response.getEntity().getContent());
        } catch (Exception e) {
            throw new BpmException(e.getMessage());
        } finally {
            closeResponse(response);
        }
        return responseNode;
    }

    /**
     * Drains the entity before closing so the connection is released, then closes the client
     * stored by the last executeHttpRequest call. IO errors from either close are logged, not
     * thrown.
     */
    private void closeResponse(HttpResponse response) {
        if (response != null) {
            try {
                EntityUtils.consume(response.getEntity());
                if (response instanceof CloseableHttpResponse) {
                    CloseableHttpResponse closeableHttpResponse = (CloseableHttpResponse) response;
                    closeableHttpResponse.close();
                }
            } catch (IOException e) {
                LOGGER.error("关闭response时报错了", e);
            }
        }

        if (client != null) {
            if (client instanceof CloseableHttpClient) {
                CloseableHttpClient closeableHttpClient = (CloseableHttpClient) client;
                try {
                    closeableHttpClient.close();
                } catch (IOException e) {
                    LOGGER.error("关闭client时报错了",e);
                }
            }
        }
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getOperator() {
        return Operator;
    }

    public void setOperator(String operator) {
        Operator = operator;
    }
}
