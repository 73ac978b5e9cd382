package app.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.server.data.FspRequest;

import com.brivanix.transfer.protocol.HttpFileInfo;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The FSP file headers and the request line and headers that the file server reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FspHeadersTest {

    /** A file entry and an end survive the v2 form; a legacy "dirend" is an end. */
    @Test
    public void headersRoundTrip() {
        Fsp2FileHeader entry = new Fsp2FileHeader();
        entry.headerType = 0;
        entry.fileName = "/sub/b.txt";
        entry.fileSeq = 3;
        entry.fileLength = 2000;
        entry.baseOffset = 500;
        entry.httpInfo = new HttpFileInfo();
        entry.httpInfo.put("etag", "LEN:2500");
        Fsp2FileHeader back = new Fsp2FileHeader(entry.toJsonV2());
        assertEquals(0, back.headerType);
        assertEquals("/sub/b.txt", back.fileName);
        assertEquals(3, back.fileSeq);
        assertEquals(2000, back.fileLength);
        assertEquals(500, back.baseOffset);
        assertEquals("LEN:2500", back.httpInfo.get("etag"));

        Fsp2FileHeader end = new Fsp2FileHeader();
        end.headerType = 2;
        end.statusCode = 404;
        Fsp2FileHeader endBack = new Fsp2FileHeader(end.toJsonV2());
        assertEquals(2, endBack.headerType);
        assertEquals(404, endBack.statusCode);

        assertEquals(2, new Fsp2FileHeader("{\"dirend\":1}").headerType);
        // an entry with no file info of its own gets an etag from its total length
        Fsp2FileHeader noInfo = new Fsp2FileHeader("{\"v2-ht\":0,\"v2-fs\":0,\"filelength\":10}");
        assertTrue(noInfo.httpInfo.containsKey("etag"));
        assertEquals("LEN:10", noInfo.httpInfo.get("etag"));
    }

    private static FspRequest request(String text) throws Exception {
        return new FspRequest(new ByteArrayInputStream(text.getBytes("UTF-8")));
    }

    /** The path gives the kind and the file, the headers the range, the peer and the version. */
    @Test
    public void requestIsParsed() throws Exception {
        FspRequest fetch = request("GET /media/db/fetch/file/%2Fsd%2Fa.mp4/a.mp4 HTTP/1.1\r\n"
                + "Range: bytes=200-\r\nUser-Agent: id=Time42 \r\nFSP-Version: 2\r\nfileseq: 4\r\n\r\n");
        assertEquals(FspRequest.TYPE_FETCH, fetch.type);
        assertEquals("/sd/a.mp4", fetch.fileName);
        assertEquals("file", fetch.dir);
        assertTrue(fetch.ranged);
        assertEquals(200, fetch.rangeStart);
        assertEquals(-1, fetch.rangeEnd);
        assertEquals("Time42", fetch.userId);
        assertEquals(2, fetch.fspVersion);
        assertTrue(fetch.hasFileSeq);
        assertEquals(4, fetch.fileSeq);
        assertEquals("video/mp4", fetch.contentType);

        FspRequest part = request("GET /media/db/file/x/%2Fa.jpg/a.jpg HTTP/1.1\r\nRange: bytes=10-19\r\n\r\n");
        assertEquals(FspRequest.TYPE_FILE, part.type);
        assertEquals(10, part.rangeStart);
        assertEquals(19, part.rangeEnd);

        assertEquals(FspRequest.TYPE_WEBPAGE, request("GET / HTTP/1.1\r\n\r\n").type);
        assertEquals(-1, request("POST / HTTP/1.1\r\n\r\n").type);
    }
}
