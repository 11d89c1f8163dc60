package com.zendarel.entity;

/**
 * The app's provider for "tw.com.draveria.fileprovider" (and the heart-rhythm module's
 * "com.meldarix.ecgbox.fileprovider"): shares screenshots saved by
 * CommonFunction.saveBmpToInternal/saveBmpToExternal; callers use the inherited static getUriForFile.
 */
public class FileProvider extends android.support.v4.content.FileProvider {
}
