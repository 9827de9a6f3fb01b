/*
 * Robolectric tests of the text element. An AB text is attached at the centre of a 320 x 400
 * canvas with delete, edit and scale buttons. The draw helper renders the whole canvas onto a
 * recording Canvas that keeps each drawText call with its paint settings. The first test reads
 * those calls to check layout mode, line and letter spacing, colour, alignment and font. The
 * second drives taps and drags through CanvasHost and checks how the model's scale follows its
 * container size.
 */
package puzzle.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Size;

import app.canvas.ResourceBitmap;
import app.canvas.TextModel;
import com.kuxin.puzzle.R;
import frame.FrameView.StickerAction;
import model.FontSpec;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextWidgetViewTest {
    /** Text drawn: text, x, baseline y, and the paint's colour, letter spacing and typeface. */
    private static final class Line {
        final String text;
        final float x;
        final float y;
        final int color;
        final float letterSpacing;
        final android.graphics.Typeface typeface;

        Line(String text, float x, float y, Paint paint) {
            this.text = text;
            this.x = x;
            this.y = y;
            // The paint values are read at the moment of the call, so later changes to that Paint
            // object don't alter a recorded line.
            this.color = paint.getColor();
            this.letterSpacing = paint.getLetterSpacing();
            this.typeface = paint.getTypeface();
        }
    }

    /** What the screen draws of the view: its canvas is drawn, which draws the view as a child. */
    private static List<Line> draw(TextWidgetView view) {
        // Lets pending layout finish first, so the drawn positions match the current settings.
        CanvasHost.idle();
        List<Line> lines = new ArrayList<>();
        ((android.view.View) view.getParent()).draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Only this four-argument drawText overload is captured.
                lines.add(new Line(text, x, y, paint));
            }
        });
        return lines;
    }

    /** An "AB" text in the middle of the host's canvas, with delete, edit and scale corners. */
    private static TextWidgetView text(CanvasHost host) {
        TextModel model = new TextModel(new Size(320, 400));
        model.text = "AB";
        model.x = 160;
        model.y = 200;
        TextWidgetView view = new TextWidgetView(host.activity, model, null);
        // Buttons fill three corners; the bottom-left slot is left empty.
        view.setFrameButtons(Arrays.asList(
                new ResourceBitmap(host.activity.getResources(), R.drawable.ic_frame_delete, ResourceBitmap.Slot.TOP_LEFT, StickerAction.DELETE),
                new ResourceBitmap(host.activity.getResources(), R.drawable.ic_frame_edit, ResourceBitmap.Slot.TOP_RIGHT, StickerAction.EDIT),
                new ResourceBitmap(host.activity.getResources(), R.drawable.ic_frame_scale_or_rotation, ResourceBitmap.Slot.BOTTOM_RIGHT, StickerAction.SCALE_AND_ROTATION)));
        view.attachTo(host.canvas, model);
        return view;
    }

    @Test
    public void drawsHorizontallyOrVerticallyWithFontColourSpacingAndAlignment() throws Exception {
        CanvasHost host = new CanvasHost();
        TextWidgetView view = text(host);

        // The delete bitmap's width is the margin the text is drawn inside.
        float button = android.graphics.BitmapFactory.decodeResource(host.activity.getResources(), R.drawable.ic_frame_delete).getWidth();
        List<Line> lines = draw(view);
        assertEquals(1, lines.size());
        assertEquals("AB", lines.get(0).text);
        // Horizontal text starts one button width in from the left, in black, with no typeface set
        // on the paint.
        assertEquals(button, lines.get(0).x, 0f);
        assertEquals(0xFF000000, lines.get(0).color);
        assertNull(lines.get(0).typeface);

        // Dynamic mode draws one character per line, A above B; gap is the baseline step between
        // them, used as the reference for the spacing check.
        view.setTextMode(TextWidgetView.LayoutMode.INSTANCE.getDynamic(), true);
        lines = draw(view);
        assertEquals(2, lines.size());
        assertEquals("A", lines.get(0).text);
        assertEquals("B", lines.get(1).text);
        float gap = lines.get(1).y - lines.get(0).y;

        view.setLineSpacing(2f, true);
        view.setLetterSpacing(0.25f, true);
        view.setTextColor("#FF0000");
        view.setTextAlign(TextWidgetView.TextAlign.INSTANCE.getCenter(), true);
        FontSpec font = new FontSpec();
        font.setFontId("dejavu");
        File fontFile = font.getFontFile(host.activity);
        fontFile.getParentFile().mkdirs();
        // Copies a bundled font file to where the font spec looks for it, so changeFont finds a
        // file on disk.
        try (InputStream in = host.activity.getAssets().open("flutter_assets/assets/fonts/GenSenMaruGothicTW-Medium.ttf")) {
            Files.copy(in, fontFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        view.changeFont(font);
        lines = draw(view);
        Line first = lines.get(0);
        // Line spacing 2 adds a fifth of the default text size between baselines, on top of the
        // earlier gap.
        assertEquals(TextWidgetView.Companion.getDefaultTextSize() * 0.2f, lines.get(1).y - first.y - gap, 0.01f);
        assertEquals(0.25f, first.letterSpacing, 0f);
        assertEquals(0xFFFF0000, first.color);
        // Centre alignment puts the drawn x at half the measured width.
        assertEquals(view.getMeasuredWidth() / 2f, first.x, 0f);
        assertNotNull(first.typeface);

        // Align value 3 puts x at the measured width less one button width, the margin on the
        // right.
        view.setTextAlign(3, true);
        assertEquals(view.getMeasuredWidth() - button, draw(view).get(0).x, 0f);
    }

    @Test
    public void aTapOnAnUnchosenTextsCornerSelectsItASlowDragMovesItAndItsSizeFollowsTheCanvas() throws Exception {
        CanvasHost host = new CanvasHost();
        TextWidgetView view = text(host);
        view.setListener(host);
        CanvasHost.idle();
        // 4,4 is in the top-left corner where delete sits, but on a text that isn't selected the
        // tap is a plain click.
        host.tap(CanvasHost.onScreen(view, 4, 4));
        assertEquals(CanvasHost.list("touchDown", "click"), host.takeEvents());

        // Moves of 1.5 px each add up.
        view.setEditable(true);
        float[] c = CanvasHost.onScreen(view, view.getWidth() / 2f, view.getHeight() / 2f);
        host.drag(c[0], c[1], c[0] + 1.5f, c[1], c[0] + 3, c[1], c[0] + 4.5f, c[1], c[0] + 6, c[1]);
        // Four 1.5 px moves total 6, taking x from 160 to 166.
        assertEquals(166f, view.getTextModel().x, 0.01f);

        // On a canvas twice as wide the text is twice the size, and back on this one the same again.
        TextModel model = view.getTextModel();
        model.updateContainerSize(new Size(640, 800));
        assertEquals(2f, model.getScale(), 1e-4f);
        // The factor is taken against the 320 x 400 the model was created with, so going back
        // gives exactly 1, not a compounded result.
        model.updateContainerSize(new Size(320, 400));
        assertEquals(1f, model.getScale(), 1e-4f);
    }
}
