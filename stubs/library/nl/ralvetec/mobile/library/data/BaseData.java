// Stand-in for the maker's shared library (nl.ralvetec.mobile.library), which cannot be had: JSON
// over HTTP with the SOP service and the file server of the signed-in user.
package nl.ralvetec.mobile.library.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.models.FileModel;
import nl.ralvetec.mobile.library.models.ResponseListModel;
import nl.ralvetec.mobile.library.models.ResponseModel;

public class BaseData {

    private static final String JSON = "application/json; charset=utf-8";

    private final Gson mGson = new Gson();

    /** GETs path, whose answer is a ResponseListModel of type, and returns its list. */
    protected <T> List<T> getModelList(String path, Type type) throws Exception {
        ResponseListModel<T> response = mGson.fromJson(request("GET", path, null, null), type);
        return response.Data;
    }

    /** GETs path, whose answer is a ResponseModel of type, and returns its model. */
    protected Object getModel(String path, Type type) throws Exception {
        ResponseModel<?> response = mGson.fromJson(request("GET", path, null, null), type);
        return response.Data;
    }

    /** POSTs json to path, whose answer is a ResponseModel of type, and returns the saved model. */
    protected Object saveModel(String path, String json, Type type) throws Exception {
        ResponseModel<?> response = mGson.fromJson(post(path, json, true, true), type);
        return response.Data;
    }

    /**
     * POSTs body to path, as JSON or as plain text, and returns the answer; on an error answer it
     * throws when throwOnError is set, and returns null otherwise.
     */
    protected String post(String path, String body, boolean isJson, boolean throwOnError) throws Exception {
        try {
            return request("POST", path, body.getBytes("UTF-8"), isJson ? JSON : "text/plain; charset=utf-8");
        } catch (Exception e) {
            if (throwOnError)
                throw e;
            return null;
        }
    }

    /** Stores bytes on the file server under fileName; the answer names the stored file. */
    protected FileModel upload(String fileName, byte[] bytes) throws Exception {
        String url = T4CBaseApplication.getInstance().getAuthenticatedUser().FileServerURL + "/"
                + URLEncoder.encode(fileName, "UTF-8");
        ResponseModel<FileModel> response = mGson.fromJson(request("POST", url, bytes, "application/octet-stream"),
                new TypeToken<ResponseModel<FileModel>>() {}.getType());
        return response.Data;
    }

    /**
     * Sends one request to path, where _IPADDRESS_ stands for the user's service address, and
     * returns the answer's text. An error answer throws an exception with the service's message.
     */
    private String request(String method, String path, byte[] body, String contentType) throws Exception {
        String url = path.replace("_IPADDRESS_", T4CBaseApplication.getInstance().getAuthenticatedUser().ServiceURL);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String answer = in == null ? "" : read(in);
            if (status >= 400) {
                ResponseModel<?> error = answer.startsWith("{") ? mGson.fromJson(answer, ResponseModel.class) : null;
                throw new Exception(error != null && error.Message != null ? error.Message
                        : "The service answered " + status + " to " + url);
            }
            return answer;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = stream.read(buffer)) != -1)
                out.write(buffer, 0, length);
            return out.toString("UTF-8");
        }
    }
}
