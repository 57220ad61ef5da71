package net.sytador.common;

import android.os.Looper;

import net.sytador.qlibrary.contents.ContentsManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Shadows;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Runs stubs/server/StubServer.java for a test class ({@code @ClassRule}) and sets the system property "stub.url"
 * that TestCommApplication reads. {@link #withDataCopy()} serves a temp copy of stubs/data that tests may change
 * (the server rereads its files on every request). Tests run in Robolectric's class loader, where the rule's static
 * field is another instance, so they reach the running server through the static {@link #url()} and {@link #dataDir()}.
 */
public class StubServerRule extends ExternalResource {
    private final boolean mCopyData;
    private File mDataDir = new File("stubs/data").getAbsoluteFile();
    private Process mProcess;

    public StubServerRule() {
        this(false);
    }

    private StubServerRule(boolean copyData) {
        mCopyData = copyData;
    }

    public static StubServerRule withDataCopy() {
        return new StubServerRule(true);
    }

    public static File dataDir() {
        return new File(System.getProperty("stub.data"));
    }

    public static String url() {
        return System.getProperty("stub.url");
    }

    /** Runs the paused main looper (where Volley delivers) until the condition holds or 10 s have passed. */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.call();
    }

    /** Installs every contents from the running server, as the launcher does on first start. */
    public static void installAllContents() throws Exception {
        final boolean[] done = {false};
        ContentsManager.getInstance().installAllContents(new Runnable() {
            @Override
            public void run() {
                done[0] = true;
            }
        });
        if (!idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        })) {
            throw new AssertionError("contents not installed");
        }
    }

    @Override
    protected void before() throws Throwable {
        if (mCopyData) {
            File copy = Files.createTempDirectory("stubdata").toFile();
            copyTree(mDataDir, copy);
            mDataDir = copy;
        }
        mProcess = new ProcessBuilder(System.getProperty("stub.java", "java"), "stubs/server/StubServer.java", "0", mDataDir.getPath())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new BufferedReader(new InputStreamReader(mProcess.getInputStream(), "UTF-8")).readLine();
        if (line == null || !line.startsWith("PORT ")) {
            mProcess.destroy();
            throw new IllegalStateException("stub server did not start: " + line);
        }
        System.setProperty("stub.url", "http://127.0.0.1:" + line.substring(5).trim());
        System.setProperty("stub.data", mDataDir.getPath());
    }

    @Override
    protected void after() {
        System.clearProperty("stub.url");
        System.clearProperty("stub.data");
        try {
            mProcess.getOutputStream().close();
            if (!mProcess.waitFor(5, TimeUnit.SECONDS)) {
                mProcess.destroy();
            }
            if (mCopyData) {
                deleteTree(mDataDir);
            }
        } catch (Exception e) {
            mProcess.destroy();
        }
    }

    private static void copyTree(File from, File to) throws IOException {
        to.mkdirs();
        for (File file : from.listFiles()) {
            if (file.isDirectory()) {
                copyTree(file, new File(to, file.getName()));
            } else {
                Files.copy(file.toPath(), new File(to, file.getName()).toPath());
            }
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
