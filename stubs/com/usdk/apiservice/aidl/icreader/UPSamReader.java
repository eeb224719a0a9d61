package com.usdk.apiservice.aidl.icreader;

/**
 * Stand-in for the USDK SAM reader (UPSamReader) of one slot: it works as the contact card reader does.
 */
public class UPSamReader extends UICCpuReader {
}
