/*
 * Holds the per-procedure state handed to each checker, reader and writer: two verification flags,
 * an optional APK signature-scheme-v2 signature info, and a shared trace buffer that collects step
 * messages.
 */
package com.fenvevio.gpms.sdk;

import com.fenvevio.gpms.sdk.deps.check.ApkSignatureSchemeV2Verifier;

public class ChannelContext {
    private boolean verify = false;
    private boolean verifyRepeat = false;

    private ApkSignatureSchemeV2Verifier.SignatureInfo signatureInfo;

    public boolean isVerify() {
        return verify;
    }

    public void setVerify(boolean verify) {
        this.verify = verify;
    }

    public boolean isVerifyRepeat() {
        return verifyRepeat;
    }

    public void setVerifyRepeat(boolean verifyRepeat) {
        this.verifyRepeat = verifyRepeat;
    }

    public ApkSignatureSchemeV2Verifier.SignatureInfo getSignatureInfo() {
        return signatureInfo;
    }

    public void setSignatureInfo(ApkSignatureSchemeV2Verifier.SignatureInfo signatureInfo) {
        this.signatureInfo = signatureInfo;
    }

    /**
     * Public and mutable; ChannelProcedure appends every step's message here and never clears it,
     * so the text keeps growing across calls that share this context.
     */
    public StringBuilder trace =new StringBuilder();

    public StringBuilder getTrace() {
        return trace;
    }

    public void setTrace(StringBuilder trace) {
        this.trace = trace;
    }
}
