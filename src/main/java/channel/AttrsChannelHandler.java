/*
 * Registers itself on a Flutter method channel when constructed and sends each incoming call, by
 * method name, to the launcher of a native screen, passing the named arguments straight from the
 * call. Every known method answers success with null once its screen has been started. An unknown
 * name answers notImplemented and returns before that success, because a result may be answered
 * only once.
 */
package channel;

import android.app.Activity;

import com.evrovex.puzzle.FeedbackActivity;
import com.evrovex.puzzle.RouterActivity;
import com.evrovex.puzzle.ui.activity.editor.TemplateEditorActivity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The home page's bridge to the native screens: one channel, one method a screen, each opened with
 * the arguments of the call.
 */
public final class AttrsChannelHandler implements MethodChannel.MethodCallHandler {
    public static final String CHANNEL = "com.evrovex.puzzle/attrs";

    private final Activity activity;

    public AttrsChannelHandler(BinaryMessenger messenger, Activity activity) {
        this.activity = activity;
        // Registering in the constructor means that building the handler is all the setup the
        // channel needs.
        new MethodChannel(messenger, CHANNEL).setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "openFeedback":
                // call.argument gives null for a key the caller did not send, and that null is
                // passed on as it is.
                FeedbackActivity.start(activity, call.argument("productUrl"), call.argument("title"), call.argument("openId"));
                break;
            case "openRouter":
                RouterActivity.Launcher.launch(activity, call.argument("funcType"), call.argument("maxPhotoCount"), call.argument("arguments"));
                break;
            case "openTemplateEditor":
                TemplateEditorActivity.Companion.start(activity);
                break;
            default:
                result.notImplemented();
                return;
        }
        result.success(null);
    }
}
