package com.torbenix.fenvevio.hpatchz;

import static org.junit.Assert.assertEquals;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.TestSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PATCH_FILES answers -1 for a request it cannot run, options included. */
@RunWith(RobolectricTestRunner.class)
public class HPatchzTest {

    @Test
    public void missingOptionsOrUnevenListsReplyMinusOne() throws Exception {
        TestSdk.start();
        LuaCall.async_call("PATCH_FILES", 111, "{\"oldFilePaths\":[\"a\"],\"newFilePaths\":[\"a\"],\"patchFilePaths\":[\"a.p\"]}", null);
        assertEquals(-1, TestSdk.awaitCallback("ASYNC_CALL", 111).getInt("ret"));
        LuaCall.async_call("PATCH_FILES", 112, "{\"options\":{},\"oldFilePaths\":[\"a\"],\"newFilePaths\":[],\"patchFilePaths\":[\"a.p\"]}", null);
        assertEquals(-1, TestSdk.awaitCallback("ASYNC_CALL", 112).getInt("ret"));
    }
}
