/*
 * Wraps a file in an OkHttp multipart form part whose field name is title, whose file name is the
 * file's own name, and whose media type is parsed from fileType.
 */
package com.mivilix.retrofit;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MultipartBuilder {

    public static MultipartBody.Part createFormPart(File file, String title, String fileType){
        MultipartBody.Part part = null;
        try {
            RequestBody requestFile = RequestBody.create(
                    MediaType.parse(fileType),
                    file
            );
            part = MultipartBody.Part.createFormData(title,file.getName(), requestFile);
        } catch (Exception e) {
            System.out.println("===MultipartBody error=== " + e.getMessage());
        }
        // Null when building the body or part threw; the error is only printed.
        return part;
    }
}
