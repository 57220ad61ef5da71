/*
 * Checks how ContentsManager installs the server's contents and then delivers newer published
 * versions. getContentsDirPath answers through a ContentsRecorder whose lists grow with each
 * callback. It answers first with what is installed, and again once a newer version has
 * downloaded. Version 2 is published by writing files with version 1's names into a new directory,
 * and @After deletes it.
 */
package net.sytador.qlibrary.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.sytador.common.StubServerRule;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ContentsManagerTest {
    @ClassRule
    public static StubServerRule stub = StubServerRule.withDataCopy();

    private static final String HOME = "QStyleMainIntegrationContents3";

    /**
     * The directory the stub would serve as version 2; it does not exist until a test creates it.
     */
    private final File published = new File(StubServerRule.dataDir(), "contents/" + HOME + "/2");

    @After
    public void unpublish() {
        // listFiles returns null when the directory does not exist, and the empty array then makes
        // the loop run zero times.
        for (File file : published.listFiles() == null ? new File[0] : published.listFiles()) {
            file.delete();
        }
        published.delete();
    }


    private static boolean idleUntilCalls(final ContentsRecorder recorder, final int calls) throws Exception {
        return StubServerRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Uses >= rather than == so that extra callbacks cannot make the wait run out.
                return recorder.data.size() >= calls;
            }
        });
    }

    @Test
    public void firstStartInstallsTheServersContents() throws Exception {
        assertFalse(ContentsManager.getInstance().isContestsInstalled());

        StubServerRule.installAllContents();

        assertTrue(ContentsManager.getInstance().isContestsInstalled());
        ContentsRecorder recorder = new ContentsRecorder();
        ContentsManager.getInstance().getContentsDirPath(this, HOME, "Contents.json", recorder);
        // The first callback arrives before any idling, carrying the installed version 1.
        assertEquals("1", recorder.data.get(0).getContentsVersion());
        String feed = new String(Files.readAllBytes(new File(recorder.data.get(0).getContentsPath(), "main_integration_contents3").toPath()), "UTF-8");
        // Image paths in the installed feed point at the stub server's URL.
        assertTrue(feed.contains(StubServerRule.url() + "/img/"));
    }

    @Test
    public void newerVersionIsInstalledAndDeliveredAsLastVersion() throws Exception {
        StubServerRule.installAllContents();
        published.mkdirs();
        for (File file : new File(StubServerRule.dataDir(), "contents/" + HOME + "/1").listFiles()) {
            // Each file of version 1 gets a counterpart with the same name and different content.
            Files.write(new File(published, file.getName()).toPath(), ("{\"v2\":1}").getBytes("UTF-8"));
        }

        ContentsRecorder recorder = new ContentsRecorder();
        ContentsManager.getInstance().getContentsDirPath(this, HOME, "Contents.json", recorder);
        assertEquals(1, recorder.data.size());
        assertEquals("1", recorder.data.get(0).getContentsVersion());
        // The first answer is the installed version and is not marked last; the newer one arrives
        // only after idling.
        assertFalse(recorder.lastVersion.get(0));

        assertTrue(idleUntilCalls(recorder, 2));
        assertEquals("2", recorder.data.get(1).getContentsVersion());
        assertTrue(recorder.lastVersion.get(1));
        // The second callback carries callCount 2, counting both answers to this request.
        assertEquals(2, (int) recorder.callCount.get(1));

        // installed now: the next request starts from version 2, and the server's answer repeats it
        ContentsRecorder again = new ContentsRecorder();
        // After the download, a new request answers immediately from version 2, and the server's
        // answer repeats it.
        ContentsManager.getInstance().getContentsDirPath(this, HOME, "Contents.json", again);
        assertEquals("2", again.data.get(0).getContentsVersion());
        assertTrue(idleUntilCalls(again, 2));
        assertEquals("2", again.data.get(1).getContentsVersion());
        assertTrue(again.lastVersion.get(1));
    }
}
