package com.fenvevio.gpms.sdk.resource;

import com.fenvevio.gpms.sdk.ChannelProcedure;
import com.fenvevio.gpms.sdk.ChannelReader;
import com.fenvevio.gpms.sdk.ChannelWriter;
import com.fenvevio.gpms.sdk.Checker;
import com.fenvevio.gpms.sdk.resource.check.SigBlockChecker;
import com.fenvevio.gpms.sdk.resource.check.ZipChecker;
import com.fenvevio.gpms.sdk.resource.reader.CommentReader;
import com.fenvevio.gpms.sdk.resource.reader.IdValueReader;
import com.fenvevio.gpms.sdk.resource.writer.CommentWriter;
import com.fenvevio.gpms.sdk.resource.writer.IdValueWriter;

import java.util.LinkedList;
import java.util.List;

/**
 * Builds the procedure of a scheme from its checkers, readers and writers.
 */
public class ResourceManager {
    /** Id of the APK Signing Block pair that holds the channel values as a JSON object. */
    public static final int CHANNEL_BLOCK_ID = 0x4d980001;
    public static final int V2_SIGNATURE_ID = 0x7109871a;
    public static final int V3_SIGNATURE_ID = 0xf05368c0;

    public static ChannelProcedure applyProcedure(Resource resource) {
        ChannelProcedure procedure = new ChannelProcedure();
        List<Checker> checkers = new LinkedList<Checker>();
        List<ChannelReader> readers = new LinkedList<ChannelReader>();
        List<ChannelWriter> writers = new LinkedList<ChannelWriter>();
        switch (resource) {
            case v3:
                checkers.add(new SigBlockChecker(V3_SIGNATURE_ID));
                readers.add(new IdValueReader(CHANNEL_BLOCK_ID));
                writers.add(new IdValueWriter(CHANNEL_BLOCK_ID));
                break;
            case v2:
                checkers.add(new SigBlockChecker(V2_SIGNATURE_ID));
                readers.add(new IdValueReader(CHANNEL_BLOCK_ID));
                writers.add(new IdValueWriter(CHANNEL_BLOCK_ID));
                break;
            default:
                checkers.add(new ZipChecker());
                readers.add(new CommentReader());
                writers.add(new CommentWriter());
                break;
        }
        procedure.bindChecker(checkers);
        procedure.registerReader(readers);
        procedure.registerWriter(writers);
        return procedure;
    }
}
