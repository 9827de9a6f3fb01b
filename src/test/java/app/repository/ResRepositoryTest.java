/*
 * Runs ResRepository calls against the test server and checks the parsed results. await hands a
 * call its callback and returns what it delivers, while failureOf returns the message of the
 * delivered error. The tests cover filter tags and paged filters, download info, backgrounds,
 * fonts and palette, stickers, linked layout cells, template lists, template download with local
 * resources, gzip, caching, and a second server for error replies.
 */
package app.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.canvas.BackgroundElement;
import app.canvas.ImageElement;
import app.canvas.PhotoFrameModel;
import app.canvas.StickerModel;
import app.canvas.TemplateInfo;
import app.canvas.TextModel;
import app.canvas.Widget;
import app.widget.WidgetData;

import com.evrovex.puzzle.helper.net.dto.BackgroundDownloadInfoDto;
import com.evrovex.puzzle.helper.net.dto.BackgroundListDto;
import com.evrovex.puzzle.helper.net.dto.FilterInfoDto;
import com.evrovex.puzzle.helper.net.dto.FontDownloadInfo;
import com.evrovex.puzzle.helper.net.dto.LayoutListDto;
import com.evrovex.puzzle.helper.net.dto.StickerBrandListDto;
import com.evrovex.puzzle.helper.net.dto.StickerListDto;
import com.evrovex.puzzle.helper.net.dto.TemplateListDto;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import model.Filter;
import model.FontSpec;
import model.TagItem;

import network.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResRepositoryTest extends ServerTestBase {

    private final ResRepository repository = new ResRepository();

    @Test
    public void filterTagsThenFiltersOfATagPageByPage() throws Exception {
        List<TagItem> tags = await(c -> repository.getFilterTagList(c));
        assertEquals(2, tags.size());
        assertEquals("tag1", tags.get(0).getId());
        assertEquals("Warm", tags.get(0).getName());

        // Arguments are tag, page number, then page size, so size 1 gives one filter per page.
        List<Filter> firstPage = await(c -> repository.getFilterList("tag1", 1, 1, c));
        Filter first = firstPage.get(0);
        assertEquals("f1", first.getId());
        assertEquals("Amber", first.getName());
        assertEquals("tag1", first.getTagId());
        assertTrue(first.getThumbImg().endsWith("files/img/filter_warm.png"));
        List<Filter> second = await(c -> repository.getFilterList("tag1", 2, 1, c));
        assertEquals("f3", second.get(0).getId());
        // tag1 holds exactly two filters, f1 and f3, so page 3 at size 1 is empty.
        List<Filter> pastTheEnd = await(c -> repository.getFilterList("tag1", 3, 1, c));
        assertTrue(pastTheEnd.isEmpty());
        // Integer.MAX_VALUE as page size fetches the whole tag in one page.
        List<Filter> otherTag = await(c -> repository.getFilterList("tag2", 1, Integer.MAX_VALUE, c));
        assertEquals(1, otherTag.size());
    }

    @Test
    public void downloadInfoOfFilterBackgroundAndFontAndTheErrorForAnUnknownId() throws Exception {
        FilterInfoDto.FilterInfo filter = await(c -> repository.getFilterDownloadInfo("f2", c));
        assertTrue(filter.getResImg().endsWith("files/img/filter_cool.png"));
        BackgroundDownloadInfoDto.Info background = await(c -> repository.getBackgroundDownloadInfo("bg1", c));
        assertTrue(background.getResImg().endsWith("files/img/bg_pink.png"));
        FontDownloadInfo.Info font = await(c -> repository.getFontDownloadInfo("font2", c));
        assertTrue(font.getResImg().endsWith("files/font/font2.zip"));
        // A busCode other than "0" surfaces as an exception carrying busMsg.
        assertEquals("filter not found", failureOf(c -> repository.getFilterDownloadInfo("nope", c)));
        assertEquals("background not found", failureOf(c -> repository.getBackgroundDownloadInfo("nope", c)));
    }

    @Test
    public void backgroundsFontsAndPalette() throws Exception {
        List<BackgroundListDto.Background> backgrounds = await(c -> repository.getBackgroundList(1, Integer.MAX_VALUE, c));
        assertEquals(Arrays.asList("bg1", "bg2"), Arrays.asList(backgrounds.get(0).getBgId(), backgrounds.get(1).getBgId()));

        List<FontSpec> fonts = await(c -> repository.getFontList(c));
        assertEquals(2, fonts.size());
        assertEquals("font1", fonts.get(0).getFontId());
        // A hex MD5 is always 32 characters long.
        assertEquals(32, fonts.get(0).getFontMd5().length());

        // The palette comes back directly, with no callback: 56 colours, starting with white.
        assertEquals(56, repository.getColorPalette().size());
        assertEquals("#FFFFFF", repository.getColorPalette().get(0).getColor());
    }

    @Test
    public void stickerBrandsThenTheStickersOfOneBrand() throws Exception {
        // A null first argument is accepted for the brand list.
        List<StickerBrandListDto.Brand> brands = await(c -> repository.getStickerTabList(null, c));
        assertEquals("Shapes", brands.get(0).getBrandName());
        List<StickerListDto.Sticker> stickers = await(c -> repository.getStickerList("b1", 1, Integer.MAX_VALUE, c));
        assertEquals(2, stickers.size());
        assertEquals(1, stickers.get(0).getDiscolor());
        assertTrue(stickers.get(1).getResImg().endsWith("sticker_triangle.png"));
        // An unknown brand id fails with the server's busMsg.
        assertEquals("brand not found", failureOf(c -> repository.getStickerList("b9", 1, 10, c)));
    }

    @Test
    public void layoutCellsAreLinkedAtTheirSharedEdges() throws Exception {
        List<LayoutListDto.LayoutInfoDto> layouts = await(c -> repository.getLayoutTemplateList(2, 1, Integer.MAX_VALUE, c));
        assertEquals(2, layouts.size());
        List<Widget> cells = layouts.get(0).getLayoutList();
        Widget left = cells.get(0);
        Widget right = cells.get(1);
        // getRightLinks pairs the cells on each side of the right edge: the left cell itself, then
        // the right cell.
        assertEquals(Arrays.asList(left), left.getRightLinks().getFirst());
        assertEquals(Arrays.asList(right), left.getRightLinks().getSecond());
        assertEquals(Arrays.asList(left), right.getLeftLinks().getSecond());
        // The outer left edge has no links.
        assertEquals(null, left.getLeftLinks());

        for (Widget cell : cells) {
            // On a 1000 by 800 canvas the two cells split the width at 500 and fill the full
            // height.
            cell.updateBounds(1000, 800);
        }
        assertEquals(500f, left.right, 0f);
        assertEquals(800f, right.bottom, 0f);
        // Dragging the shared edge moves both cells' edges on it.
        left.nudgeRight(100, 10);
        // Moving the edge by 100 takes it from 500 to 600 in both cells.
        assertEquals(600f, left.right, 0f);
        assertEquals(600f, right.left, 0f);

        List<LayoutListDto.LayoutInfoDto> four = await(c -> repository.getLayoutTemplateList(4, 1, Integer.MAX_VALUE, c));
        List<Widget> grid = four.get(0).getLayoutList();
        assertEquals(4, grid.size());
        // In the four-cell layout, cell 0's right edge borders cells 1 and 3.
        assertEquals(Arrays.asList(grid.get(1), grid.get(3)), grid.get(0).getRightLinks().getSecond());
    }

    @Test
    public void templatesForAPhotoCount() throws Exception {
        // One photo gives t1 and t3 on page 1 of size 10, so page 2 of size 1 starts at t3.
        List<TemplateListDto.Template> single = await(c -> repository.getTemplateList(1, 1, 10, c));
        assertEquals(Arrays.asList("t1", "t3"), Arrays.asList(single.get(0).getTemplateId(), single.get(1).getTemplateId()));
        assertEquals(1440, single.get(0).getPageHeight());
        List<TemplateListDto.Template> secondPage = await(c -> repository.getTemplateList(1, 2, 1, c));
        assertEquals("t3", secondPage.get(0).getTemplateId());
        List<TemplateListDto.Template> twoPhotos = await(c -> repository.getTemplateList(2, 1, 10, c));
        // Only one template is for two photos.
        assertEquals(1, twoPhotos.size());
    }

    @Test
    public void templateDownloadMakesEveryResourceLocal() throws Exception {
        // Downloads the template and every resource it names; the checks below require each path
        // to point at a local file.
        TemplateInfo template = await(c -> repository.getTemplateThenDownload("t1", c));
        assertEquals(1080, template.getSize().getWidth());
        List<String> types = new ArrayList<>();
        for (WidgetData item : template.getData()) {
            types.add(item.getType());
        }
        // Elements keep this order, and the casts below rely on these positions.
        assertEquals(Arrays.asList("background", "photoFrame", "image", "sticker", "text"), types);

        BackgroundElement background = (BackgroundElement) template.getData().get(0);
        assertLocal(background.getFilePath());
        PhotoFrameModel frame = (PhotoFrameModel) template.getData().get(1);
        // The frame's filter image goes where the photo frame view reads it.
        assertLocal(frame.getTag());
        assertEquals(0.5f, frame.getRatioX(), 0f);
        ImageElement image = (ImageElement) template.getData().get(2);
        assertLocal(image.getUrl());
        assertLocal(image.getFilter());
        assertEquals(0.6f, image.getOpacity(), 1e-6f);
        StickerModel sticker = (StickerModel) template.getData().get(3);
        assertLocal(sticker.getFilePath());
        TextModel text = (TextModel) template.getData().get(4);
        assertLocal(text.getFontFilePath());
        assertTrue(text.getFontFilePath().endsWith(".ttf"));
        // The font arrives zipped: the .ttf is unpacked, and the .zip beside it is gone.
        assertFalse(new File(text.getFontFilePath().replace(".ttf", ".zip")).exists());
        assertEquals("Hello", text.getText());
        // The first argument is only the assertion message.
        assertEquals("unknown template", "template not found", failureOf(c -> repository.getTemplateThenDownload("t9", c)));
    }

    @Test
    public void gzipTemplateIsDecompressed() throws Exception {
        // t2 is served gzip-compressed and must parse to four elements, with two frames and a
        // sticker after the first.
        TemplateInfo template = await(c -> repository.getTemplateThenDownload("t2", c));
        assertEquals(4, template.getData().size());
        assertTrue(template.getData().get(1) instanceof PhotoFrameModel);
        assertTrue(template.getData().get(2) instanceof PhotoFrameModel);
        assertTrue(template.getData().get(3) instanceof StickerModel);
    }

    @Test
    public void cachedTemplateAndItsFilesAreReused() throws Exception {
        TemplateInfo first = await(c -> repository.getTemplateThenDownload("t3", c));
        TemplateInfo second = await(c -> repository.getTemplateThenDownload("t3", c));
        // The second call is served from the cache: one request for the template, one for its
        // background image, and the same local path both times.
        assertEquals(1, server.hits("api/res/template/download"));
        assertEquals(1, server.hits("files/img/bg_pink.png"));
        assertEquals(((BackgroundElement) first.getData().get(0)).getFilePath(),
                ((BackgroundElement) second.getData().get(0)).getFilePath());
    }

    @Test
    public void aLayoutListErrorSurfacesAndATemplateResponseWithoutContentIsNotKept() throws Exception {
        AtomicInteger templateCalls = new AtomicInteger();
        // Port 0 takes any free port, and this server answers every path with a fixed JSON body.
        HttpServer other = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        other.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("template/download")) templateCalls.incrementAndGet();
            // Layout lists get a non-zero busCode; every other path gets busCode 0 with no data.
            byte[] body = (path.endsWith("layout/list") ? "{\"busCode\":\"40001\",\"busMsg\":\"imgNum required\"}"
                    : "{\"busCode\":\"0\",\"busMsg\":\"ok\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        other.start();
        try {
            // The base URL is set before the repository is created, so the repository talks to
            // this server.
            ApiClient.setBaseUrl("http://localhost:" + other.getAddress().getPort() + "/");
            ResRepository otherRepository = new ResRepository();
            assertEquals("imgNum required", failureOf(c -> otherRepository.getLayoutTemplateList(0, 1, 10, c)));
            failureOf(c -> otherRepository.getTemplateThenDownload("t7", c));
            failureOf(c -> otherRepository.getTemplateThenDownload("t7", c));
            // Two failed downloads made two requests, so a response without content is not kept.
            assertEquals(2, templateCalls.get());
        } finally {
            // Stops at once, even when an assertion failed.
            other.stop(0);
        }
    }

    private static void assertLocal(String path) {
        // The path doubles as the failure message, and it must name an existing regular file.
        assertTrue(path, new File(path).isFile());
    }
}
