package com.dalvirix.jiofi_manager.helper;

import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * One session with the router: cookies are kept across requests, and once a verification token
 * is set it goes with every post as the "RequestVerificationToken" header. A failed request gives
 * an empty body.
 */
public class UrlConnection {
    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36";
    public Map<String, String> cookies = new HashMap<>();
    public String RequestVerificationToken;

    /**
     * Posts the form fields, or nothing when params is null, and returns the body.
     */
    public String PostData(String url, Map<String, String> params) {
        Connection con = connect(url);
        if (params != null) con.data(params);
        return execute(con);
    }

    /**
     * Posts the JSON object as the request body and returns the body.
     */
    public String PostData_J(String url, JSONObject json) {
        return execute(connect(url).header("Content-Type", "application/json").requestBody(json.toString()));
    }

    private Connection connect(String url) {
        Connection con = Jsoup.connect(url).method(Connection.Method.POST).cookies(cookies).userAgent(USER_AGENT)
                .timeout(10 * 1000).ignoreContentType(true).ignoreHttpErrors(true);
        if (RequestVerificationToken != null) con.header("RequestVerificationToken", RequestVerificationToken);
        return con;
    }

    private String execute(Connection con) {
        try {
            Connection.Response response = con.execute();
            cookies.putAll(response.cookies());
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
