package com.oblarix.core.utils;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class FileUtil {

    /**
     * The MIME type for the file's extension, or the wildcard type when it is unknown.
     */
    public static String getMIMEType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0 && dot < name.length() - 1) {
            String type = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
            if (type != null) {
                return type;
            }
        }
        return "*/*";
    }
}
