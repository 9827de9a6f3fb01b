/*
 * Gives each Robolectric test its own local resource server and a set of helpers for driving the
 * app against it. startServer builds the server over the shared data dir and a fresh temp store,
 * then points ApiClient at the URL start() returns. stopServer drains pending main-looper work
 * before and after stopping it. await turns a Kotlin suspend call into a blocking Java call.
 * waitFor polls a condition while advancing the main looper, because server replies arrive on
 * other threads; tapItem, shows and failureOf are built on these two.
 */
package app.repository;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import network.ApiClient;

import org.junit.After;
import org.junit.Before;

import server.ResourceServer;

/**
 * Starts the local resource server on a free port for each test and points the app at it.
 */
public abstract class ServerTestBase {

    /**
     * Replaced in every startServer, so subclasses read this test's store dir through it.
     */
    protected ResourceServer server;

    /** A suspend call written with its continuation. */
    public interface SuspendCall<T> {
        Object invoke(Continuation<? super T> continuation);
    }

    @Before
    public void startServer() throws Exception {
        // A new temp directory per test keeps uploads and saved works from one test out of the
        // next.
        File store = Files.createTempDirectory("resource-server").toFile();
        server = new ResourceServer(new File(ResourceServer.DATA_DIR), store);
        // start() returns the base URL; it must be set before any repository call, or requests go
        // elsewhere.
        ApiClient.setBaseUrl(server.start());
    }

    @After
    public void stopServer() throws InterruptedException {
        settle();
        server.stop();
        // The second round lets callbacks that fail because the server stopped run now, not in a
        // later test.
        settle();
    }

    /**
     * Lets what the screen still loads land while this test's app is up: what lands later runs in
     * the next test's start, against this test's activities.
     */
    private static void settle() throws InterruptedException {
        // Ten rounds of 20 ms looper time plus 10 ms real sleep give about 200 ms on the simulated
        // clock and 100 ms of real time for background threads.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** Runs a repository's suspend function to its end on this thread. */
    @SuppressWarnings("unchecked")
    protected static <T> T await(SuspendCall<T> call) throws Exception {
        // runBlocking's block is a suspend lambda, so its second parameter is the continuation;
        // handing it to call.invoke lets Java call a suspend function. runBlocking returns Object,
        // hence the unchecked cast.
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> call.invoke((Continuation<? super T>) continuation));
    }

    /** Runs the main looper and its clock until the condition holds (server calls run on other threads). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds, each advancing the looper clock 50 ms and sleeping 10 ms, so the
        // wait gives up after about 15 s of looper time and 3 s of real time.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // A last idle runs whatever the final round posted before the condition is checked one
        // more time.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Taps the list's item at the position, once the list has laid it out. */
    protected static void tapItem(RecyclerView list, int position) throws InterruptedException {
        // findViewHolderForAdapterPosition stays null until the list has bound that position, so
        // the click must wait.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the status view shows this text (its loading, empty or error note). */
    protected static boolean shows(ViewGroup statusView, String text) {
        for (int i = 0; i < statusView.getChildCount(); i++) {
            View child = statusView.getChildAt(i);
            // Only visible TextView children count; contentEquals compares characters, so styled
            // text matches too.
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE
                    && text.contentEquals(((TextView) child).getText())) {
                return true;
            }
        }
        return false;
    }

    /** The message of the exception a suspend call ends with, or fails when it returns. */
    protected static String failureOf(SuspendCall<?> call) {
        try {
            await(call);
        } catch (Exception e) {
            // runBlocking rethrows the exception the suspend call ended with; its message may be
            // null.
            return e.getMessage();
        }
        // Reached only when await returned normally.
        throw new AssertionError("call returned instead of failing");
    }
}
