package com.ralviria.tykj.model;

/**
 * The version server's answer; no field of it is read yet.
 */
public class VersionInfo {
}
