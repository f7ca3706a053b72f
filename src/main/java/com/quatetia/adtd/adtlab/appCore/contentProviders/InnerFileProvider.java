/*
 * Subclasses AndroidX FileProvider without changes, inheriting all its file-sharing behaviour.
 */
package com.quatetia.adtd.adtlab.appCore.contentProviders;

import androidx.core.content.FileProvider;

public class InnerFileProvider extends FileProvider {
}
