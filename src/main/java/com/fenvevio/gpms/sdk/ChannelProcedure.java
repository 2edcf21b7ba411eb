/*
 * Runs a chain of checkers, then readers or writers, on one file path, with one ChannelContext
 * shared by all steps. check gates read and write: each calls check first and goes on only when
 * that result has its check flag set. Each step's message is appended to the context trace, and
 * the trace so far is copied into the returned Result.
 */
package com.fenvevio.gpms.sdk;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ChannelProcedure {

    private List<ChannelWriter> writers = new LinkedList<ChannelWriter>();
    private List<ChannelReader> readers = new LinkedList<ChannelReader>();
    private List<Checker> checkers = new LinkedList<Checker>();

    /**
     * One context for the lifetime of this instance; its trace is never reset, so repeated check,
     * read or write calls keep appending to it.
     */
    private ChannelContext context = new ChannelContext();

    private boolean verify;

    private boolean verifyRepeat;

    private boolean read;

    private boolean write;

    /**
     * Replaces the whole list rather than adding to it; the same holds for registerReader and
     * bindChecker.
     */
    public void registerWriter(List<ChannelWriter> writerList){
        this.writers = writerList;
    }

    public void registerReader(List<ChannelReader> readerList){
        this.readers = readerList;
    }

    public void bindChecker(List<Checker> checkList){
        this.checkers = checkList;
    }

    /**
     * Checkers run in order, and the loop stops at the first one that fails or leaves check false,
     * returning that result, so check is true only if every checker passes. With no checkers, the
     * default Result has code SUC but check false, so read and write then do nothing.
     */
    public Result check(String path){
        // The flags are copied into the context on every call, so checkers see the values from the
        // latest setVerify and setVerifyRepeat calls.
        context.setVerify(verify);
        context.setVerifyRepeat(verifyRepeat);
        Result result = new Result();
        if(!checkers.isEmpty()){
            for(Checker checker:checkers){
                result = checker.check(path, context);
                context.getTrace().append(result.getMessage());
                if(result.isSuccess() && result.getResult().isCheck()) {
                    continue;
                }
                break;
            }
        }
        result.setTrace(context.getTrace().toString());
        return result;
    }

    /**
     * Readers are tried in order until one succeeds with a non-empty value map; otherwise the last
     * reader's result is returned, or the check result itself if no reader ran.
     */
    public Result read(String path){
        Result result = check(path);
        if(result.isSuccess() && result.getResult().isCheck()) {
            if (!readers.isEmpty()) {
                read = true;
                for (ChannelReader reader : readers) {
                    result = reader.doRead(path, context);
                    context.getTrace().append(result.getMessage());
                    if (result.isSuccess() && result.getResult().getVal() != null && !result.getResult().getVal().isEmpty()) {
                        break;
                    }
                }
            }
        }
        result.setTrace(context.getTrace().toString());
        return result;
    }

    /**
     * The write flag is set once check is true, even if no writer runs. Writers run only when the
     * check result is also successful, and the first successful writer ends the loop; if all fail,
     * the last writer's result is returned.
     */
    public Result write(String path, byte[] data, Map<String, String> extraInfo){
        Result result = check(path);
        if(result.getResult().isCheck()){
            write = true;
            if(!writers.isEmpty() && result.isSuccess()){
                for(ChannelWriter writer:writers){
                    result = writer.doWrite(path, data, extraInfo, context);
                    context.getTrace().append(result.getMessage());
                    if(result.isSuccess()){
                        break;
                    }
                }
            }
        }
        result.setTrace(context.getTrace().toString());
        return result;
    }

    public void setVerify(boolean verify) {
        this.verify = verify;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isWrite() {
        return write;
    }

    public boolean isVerifyRepeat() {
        return verifyRepeat;
    }

    public void setVerifyRepeat(boolean verifyRepeat) {
        this.verifyRepeat = verifyRepeat;
    }
}
