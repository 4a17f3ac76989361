package com.android.base.proguard;

/**
 * Marks classes whose members must survive obfuscation (models filled by Gson).
 */
public interface Keep {
}
