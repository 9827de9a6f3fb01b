/*
 * Drives two repository flows against the local server and checks what the server wrote to its
 * store dir. CommonRepository first gets an upload signature and then puts a file to the signed
 * URL. TemplateRepository first issues a work id and then saves a work under it. Each flow ends
 * with a second attempt that must fail, checked through failureOf.
 */
package app.repository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrovex.puzzle.helper.net.dto.SignatureDto;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkAndUploadTest extends ServerTestBase {

    @Test
    public void signatureThenUploadStoresTheFileOnce() throws Exception {
        CommonRepository repository = new CommonRepository();
        SignatureDto signature = await(c -> repository.getSignature("photo.png", c));
        SignatureDto.DataBean target = signature.getData();
        Map<String, String> headers = new HashMap<>();
        // The upload must carry the Content-Type and Host headers the signature returned.
        headers.put("Content-Type", target.getHeaders().getContentType());
        headers.put("Host", target.getHeaders().getHost());

        File photo = File.createTempFile("photo", ".png");
        // The server stores the bytes unchanged, as the byte comparison below shows, so the
        // content need not be a real PNG.
        byte[] bytes = "not really a png".getBytes(StandardCharsets.UTF_8);
        Files.write(photo.toPath(), bytes);
        ResponseBody reply = await(c -> repository.uploadImage(target.getUploadUrl(), headers, photo, c));
        assertEquals("stored", reply.string());

        // The stored name is the image URL's last path segment; a URL ending in "/abc-photo.png"
        // gives "abc-photo.png".
        String name = target.getImgUrl().substring(target.getImgUrl().lastIndexOf('/') + 1);
        assertTrue(name.endsWith("-photo.png"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(server.getStoreDir(), "uploads/" + name).toPath()));
        // A signature is good for one upload only.
        assertTrue(failureOf(c -> repository.uploadImage(target.getUploadUrl(), headers, photo, c)).contains("403"));
    }

    @Test
    public void savingAWorkNeedsAnIssuedWorkId() throws Exception {
        TemplateRepository repository = new TemplateRepository();
        String workId = await(c -> repository.getWorkUUID("user-1", c));
        assertFalse(workId.isEmpty());

        Map<String, Object> work = new HashMap<>();
        work.put("workId", workId);
        work.put("templateId", "t1");
        // The save succeeds only because workId came from getWorkUUID.
        await(c -> repository.save(work, c));
        // A saved work is written as works/<workId>.json in the store.
        String saved = new String(Files.readAllBytes(new File(server.getStoreDir(), "works/" + workId + ".json").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(saved.contains("\"templateId\":\"t1\""));

        // The same map with an id the server never issued; the server's error message comes back
        // as the exception message.
        work.put("workId", "never-issued");
        assertEquals("unknown workId", failureOf(c -> repository.save(work, c)));
    }
}
