/*
 * Checks contents loading when the server cannot be reached. The stub URL points at a port that
 * was free a moment ago and is now closed. The bundled version 0 is parsed and delivered once, and
 * no second callback follows.
 */
package net.sytador.qlibrary.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonElement;

import net.sytador.common.StubServerRule;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ContentsNoServerTest {

    @BeforeClass
    public static void pointAtAClosedPort() throws Exception {
        // Port 0 lets the system choose a free port; closing the socket leaves nothing listening
        // on it.
        ServerSocket socket = new ServerSocket(0);
        System.setProperty("stub.url", "http://127.0.0.1:" + socket.getLocalPort());
        socket.close();
    }

    @AfterClass
    public static void forget() {
        // Clears the property so later test classes reach the running stub again.
        System.clearProperty("stub.url");
    }

    @Test
    public void bundledContentsAndNoSecondCallWithoutServer() throws Exception {
        final ContentsRecorder recorder = new ContentsRecorder();
        ContentsManager.getInstance().getContentsDeserializeObject(this, "ShoppingTalkSideNavigation", "Contents.json", JsonElement.class, recorder);

        assertEquals("0", recorder.data.get(0).getContentsVersion());
        assertFalse(recorder.lastVersion.get(0));
        assertNotNull(recorder.parsed.get(0));

        StubServerRule.idleUntil(new Callable<Boolean>() {
            // Idles for a fixed 1.5 seconds, giving a failed download time to produce a callback.
            private final long end = System.currentTimeMillis() + 1500;

            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        // Exactly one callback means the unreachable server added no second answer.
        assertEquals(1, recorder.data.size());
    }
}
