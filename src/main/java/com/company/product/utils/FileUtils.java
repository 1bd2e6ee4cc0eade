package com.company.product.utils;

import java.io.IOException;

public class FileUtils {
    /**
     * @return true when the exception says that another process holds or locks the file
     */
    public static boolean isFileLockedException(IOException e) {
        String message = e.getMessage();
        return message != null && message.contains("another process");
    }
}
