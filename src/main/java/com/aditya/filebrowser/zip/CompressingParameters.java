/*
 * Options Compressing reads: archive comment, password, compression level 0–5.
 */
package com.aditya.filebrowser.zip;

public class CompressingParameters {
    public String comment;
    public String password;
    public int level;
}
