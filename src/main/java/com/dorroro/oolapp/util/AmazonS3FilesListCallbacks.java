/*
 * Reports a batch upload's outcome: the whole map, or an error.
 */
package com.dorroro.oolapp.util;

import java.io.File;
import java.util.Map;

public interface AmazonS3FilesListCallbacks {
    void onComplete(Map<String, File> filesMap);
    void onError(Exception e);
}
