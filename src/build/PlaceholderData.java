// Build step: writes the placeholder art, fonts, sounds, strings and rounds (see below).
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;
import javax.imageio.ImageIO;

/**
 * Build step: writes the placeholder archives the game reads from /res/raw (rp1..rp8 chunked with
 * their parts, rp9 plain): plain-shape art, sprite fonts, animations, tones, strings and rounds.
 * Run as: java -Djava.awt.headless=true src/build/PlaceholderData.java target/classes/res/raw
 */
public class PlaceholderData {
    /**
     * Shape kinds for paint(): RECT and ROUND pick their fills, and any other value, OVAL
     * included, falls through to an oval.
     */
    static final int RECT = 0, ROUND = 1, OVAL = 2;
    /**
     * Five balloon colours, indexed either by a loop counter 0..4 or by a counter taken modulo 5.
     */
    static final int[] BALLOON = {0xE04040, 0x4080F0, 0x40C060, 0xF0D040, 0xE060C0};
    /**
     * The face is chosen once: a Font built from a name the platform lacks reports a different
     * family, so the comparison fails and the logical SansSerif face is used instead.
     */
    static final String FACE = "DejaVu Sans".equals(new Font("DejaVu Sans", Font.PLAIN, 10).getFamily()) ? "DejaVu Sans" : "SansSerif";
    /**
     * Every finished resource, keyed by its numeric id. A TreeMap keeps ids sorted so write() can
     * take each chunk as a subMap. A second put with the same id replaces the first.
     */
    static final TreeMap<Integer, byte[]> entries = new TreeMap<>();
    /**
     * Drawing state shared by begin(), box(), shape(), row(), spr() and end(). Only one sprite set
     * can be open at a time, so every set must run begin(), then its shapes, then end().
     */
    static BufferedImage sheet;
    static Graphics2D g;
    /**
     * Packing cursor (cx, cy), height of the tallest box in the current row (rowH), widest right
     * edge reached (usedW) and the number of sprites written to the open set (count).
     */
    static int cx, cy, rowH, usedW, count;
    /**
     * Sprite records of the open set; end() copies them after the PNG id and count.
     */
    static ByteArrayOutputStream set;
    static DataOutputStream out;

    /**
     * The order of steps matters only at the end: write() reads entries, so every art, animation,
     * tone, string and round entry must be put first.
     */
    public static void main(String[] args) throws IOException {
        art();
        // One track looping once: frames 0, 1, 2 and 3, the first three shown 250 ms each and the
        // last 400 ms.
        anim(1024, new int[] {1, 0, 250, 1, 250, 2, 250, 3, 400});
        anim(2048, new int[] {-1, 0, 300, 1, 300, 2, 300, 3, 300});
        anim(5120, new int[] {1, 0, 500, 1, 500, 2, 500, 3, 500});
        // Two tracks in one entry; the second holds a single frame, sprite 2, for 1000 ms.
        anim(7168, new int[] {1, 0, 250, 1, 250, 0, 250, 1, 250}, new int[] {1, 2, 1000});
        // Twelve tone entries, 8192..8203. Most are two short notes, the second a fifth above the
        // first. For id 8195, f = 300 + 90 * 3 = 570 Hz and the second note is 855 Hz.
        for (int id = 8192; id <= 8203; id++) {
            int f = 300 + 90 * (id - 8192);
            // Ids 8198 and 8200 get eight-note tunes at 180 ms a note instead of the two-note
            // pair.
            entries.put(id, id == 8198 ? wav(180, 523, 659, 784, 659, 698, 880, 784, 523)
                    : id == 8200 ? wav(180, 392, 494, 587, 494, 523, 659, 587, 392) : wav(90, f, f * 3 / 2));
        }
        // One string table per TEXT entry, ids 9216..9220; strings() rejects any table without
        // exactly 69 strings.
        for (int i = 0; i < 5; i++) {
            strings(9216 + i, TEXT[i]);
        }
        rounds();
        // The output folder comes from the first argument, so running without one throws before
        // anything is written.
        write(new File(args[0]));
    }

    /** Every sprite set: each sprite is one plain shape on the set's PNG sheet. */
    static void art() throws IOException {
        // Set 1025: four circles 40, 70, 100 and 130 pixels across. Each offset is 141 - d/2, so
        // every circle centres on the same point; for d = 40 the offset is 121.
        begin();
        for (int i = 0; i < 4; i++) {
            int d = 40 + 30 * i;
            shape(d, d, OVAL, 0xC03030 + 0x182010 * i, null, 141 - d / 2, 71 - d / 2);
        }
        end(1025);
        begin();
        // Sprites 0..48 are tiles labelled 2..50. Tile k takes colour (k + 1) % 5, so the tile
        // labelled "2" is blue and the colours cycle from there.
        for (int k = 0; k < 49; k++) {
            shape(28, 28, ROUND, BALLOON[(k + 1) % 5], "" + (k + 2), 0, 0);
        }
        // Sprite 49, a single oval tile.
        shape(28, 28, OVAL, 0xFFD030, null, 0, 0);
        // The board is painted straight onto a reserved 400 x 240 area rather than through
        // shape(), so its cells and labels are part of one sprite.
        int[] p = box(400, 240);
        paint(p[0], p[1], 400, 240, ROUND, 0x7A5A36);
        for (int k = 0; k < 51; k++) {
            // Cells 0..49 form a 10 x 5 grid of 40-pixel steps with a 6-pixel margin. Cell 50
            // takes column 5, row 5: x = p0 + 206 and y = p1 + 206, just under the grid.
            int x = p[0] + 6 + (k < 50 ? k % 10 : 5) * 40, y = p[1] + 6 + (k < 50 ? k / 10 : 5) * 40;
            // Only cell 0 is painted in a balloon colour with a white label; the other cells use a
            // dark fill with a muted label, and cell 50 is an oval without a label.
            paint(x, y, 28, 28, k == 50 ? OVAL : ROUND, k == 0 ? BALLOON[0] : 0x5A4026);
            if (k < 50) {
                label(x, y, 28, 28, "" + (k + 1), k == 0 ? 0xFFFFFF : 0x9A7A56);
            }
        }
        // Sprite 50 is the whole board, with offset -6, -6 to match the cell margin. This brings
        // set 1026 to 51 sprites.
        spr(p[0], p[1], 400, 240, -6, -6);
        end(1026);

        begin();
        for (int i = 0; i < 5; i++) {
            shape(22, 28, OVAL, BALLOON[i], null, 0, 0);
        }
        end(2050);
        begin();
        shape(16, 16, OVAL, 0xFFFFFF, null, 0, 0);
        end(2051);
        begin();
        // Each layer is {width, height, extra}. A non-zero extra makes the layer a green oval and
        // also becomes its vertical offset, so the 300 x 80 layer is drawn with offset 140.
        int[][] layers = {{100, 20, 0}, {140, 26, 0}, {100, 20, 0}, {300, 80, 140}, {90, 18, 0}, {120, 22, 0}};
        for (int[] l : layers) {
            shape(l[0], l[1], l[2] > 0 ? OVAL : ROUND, l[2] > 0 ? 0x2E5530 : 0x4A6290, null, 0, l[2]);
        }
        end(2052);
        // font() returns the line height. It is kept because the name-entry layout further down is
        // sized from it.
        int textLine = font(2053, 11, Font.PLAIN, 0x000000);
        begin();
        shape(8, 8, RECT, 0x808080, null, 0, 0);
        shape(36, 20, ROUND, 0x40C060, ">", 0, 0);
        shape(36, 20, ROUND, 0xB0FFB0, ">", 0, 0);
        shape(24, 24, OVAL, 0x4080F0, null, 0, 0);
        shape(24, 24, OVAL, 0xFFD030, null, 0, 0);
        shape(8, 8, RECT, 0x808080, null, 0, 0);
        // Each row() adds three sprites. Set 2054 therefore numbers 0..4 for shapes, 5 for a rect,
        // 6..8 and 9..11 for bars, 12 for the oval, 13 and 14 for rects and 15..17 for the last
        // bar, 18 in all.
        row(15, 18, 40, 0x70A8E8, 0, false);
        row(15, 18, 40, 0xFFB040, 0, false);
        shape(24, 24, OVAL, 0xFFD700, null, 0, 0);
        shape(8, 8, RECT, 0x808080, null, 0, 0);
        shape(8, 8, RECT, 0x808080, null, 0, 0);
        row(15, 18, 40, 0xC090E0, 0, false);
        end(2054);
        begin();
        for (int i = 0; i < 5; i++) {
            shape(220, 70, ROUND, i < 4 ? BALLOON[i] : 0xFFFFFF, null, 0, 0);
        }
        end(2055);

        begin();
        for (int i = 0; i < 18; i++) {
            // Eighteen 44-pixel buttons. Indexes 3 and 11 read NEXT, 7 and 15 RETRY, and 16 and 17
            // MENU; the rest are blank.
            String word = i == 3 || i == 11 ? "NEXT" : i == 16 || i == 17 ? "MENU" : i == 7 || i == 15 ? "RETRY" : null;
            // A blank button is grey. Worded buttons above index 10 are orange and the others
            // blue, so NEXT at 3 is blue and NEXT at 11 is orange.
            shape(44, 44, ROUND, word == null ? 0x808080 : i > 10 ? 0xF09020 : 0x3060C0, word, 0, 0);
        }
        end(3072);
        begin();
        shape(480, 320, RECT, 0x22345A, null, 0, 0);
        shape(48, 48, ROUND, 0x152238, null, 0, 0);
        shape(48, 48, ROUND, 0x152238, null, 0, 0);
        end(3073);
        font(3074, 12, Font.BOLD, 0x001A66);
        begin();
        // Both bars use vertical offset 5. The second one, with rev set, writes its right cap
        // first.
        row(10, 10, 36, 0x70A8E8, 5, false);
        shape(220, 22, ROUND, 0xFFD030, null, 0, 0);
        shape(16, 16, OVAL, 0x30D030, null, 0, 0);
        shape(16, 16, RECT, 0xD03030, null, 0, 0);
        row(10, 10, 36, 0xFFB040, 5, true);
        end(3075);

        int menuLine = font(4096, 10, Font.BOLD, 0x3A1A00);
        begin();
        shape(36, 14, OVAL, 0xDDE6F0, null, 0, 0);
        shape(14, 8, OVAL, 0x101820, null, 0, 0);
        shape(30, 10, ROUND, 0xA0A0A8, null, 0, 0);
        end(4097);
        begin();
        for (int i = 0; i < 6; i++) {
            // The sizes run 28, 8, 8, 8, 28, 18. Only the last is an orange oval; the rest are
            // grey rounded squares.
            int s = i == 0 || i == 4 ? 28 : i == 5 ? 18 : 8;
            shape(s, s, i == 5 ? OVAL : ROUND, i == 5 ? 0xF08030 : 0x808080, null, 0, 0);
        }
        end(4098);

        begin();
        shape(10, 10, OVAL, 0x303030, null, 0, 0);
        shape(10, 10, OVAL, 0xA0A0A0, null, 0, 0);
        end(5121);
        begin();
        for (int i = 0; i < 3; i++) {
            shape(16 + 8 * i, 16 + 8 * i, OVAL, 0xFFFFA0 - 0x2020 * i, null, 0, 0);
        }
        end(5122);
        begin();
        shape(20, 28, ROUND, 0x2050A0, null, 0, 0);
        shape(20, 28, ROUND, 0x60A0F0, null, 0, 0);
        end(5123);
        begin();
        for (int i = 0; i < 4; i++) {
            shape(40 - 10 * i, 8, RECT, 0x40C040 + 0x402000 * i, null, 0, 0);
        }
        end(5124);
        begin();
        for (int i = 0; i < 8; i++) {
            int d = 8 + 4 * i;
            // Eight growing circles, 8 to 36 pixels across, each offset to centre in a 36-pixel
            // square. For d = 8 the offset is (36 - 8) / 2 = 14.
            shape(d, d, OVAL, 0xFFD030, null, (36 - d) / 2, (36 - d) / 2);
        }
        shape(320, 120, ROUND, 0x50B050, null, 0, 0);
        end(5125);
        begin();
        for (int i = 0; i < 5; i++) {
            shape(24, 30, OVAL, BALLOON[i], null, 0, 0);
        }
        end(5126);

        // Name entry: title, scroll track/thumb, frame, keypad, panel, keys. The panel and keypad
        // stack fits the 320-pixel height with the code's text rows (HighScoreScreen.paint).
        int title = 3 * menuLine, panel = title / 4 + title + 7 * textLine, key = Math.min(40, 316 - panel - 124);
        begin();
        shape(240, title, ROUND, 0xFFD030, null, 0, 0);
        // A thin track, offset 4 pixels to the left so it centres on its drawing point.
        shape(8, 100, ROUND, 0x9090A0, null, -4, 0);
        shape(14, 12, ROUND, 0x203060, null, 0, 2);
        shape(400, 240, ROUND, 0xE8E8F0, null, 0, 0);
        // The keypad backing is 124 pixels plus one key height, so it follows the key size worked
        // out above.
        shape(330, 124 + key, ROUND, 0x404048, null, 0, 0);
        shape(300, panel, ROUND, 0xE8E8F0, null, 0, 0);
        // Twelve keys in phone-keypad order, each labelled with its character; shape() picks black
        // or white for the label from the key colour.
        for (String k : "1 2 3 4 5 6 7 8 9 * 0 #".split(" ")) {
            shape(58, key, ROUND, 0xD0D0D8, k, 0, 0);
        }
        end(6144);

        begin();
        shape(300, 120, ROUND, 0x3060C0, null, 0, 0);
        shape(360, 200, ROUND, 0xD04040, null, 0, 0);
        shape(120, 24, ROUND, 0xFFD030, null, 0, 0);
        shape(24, 120, ROUND, 0xFFD030, null, 0, 0);
        end(7170);
        begin();
        shape(16, 16, OVAL, 0x808080, null, 0, 0);
        end(7171);
        begin();
        row(8, 6, 36, 0xFFE070, 4, false);
        row(8, 6, 36, 0xF09020, 4, false);
        end(7172);
        begin();
        for (int c : new int[] {0xC03030, 0x902020, 0x606060}) {
            // Three banners of the same size, each with vertical offset 90.
            shape(300, 110, ROUND, c, null, 0, 90);
        }
        end(7173);
    }

    /**
     * Each set starts on a fresh transparent 512 x 2048 ARGB sheet. end() later crops it to the
     * area actually used.
     */
    static void begin() {
        sheet = new BufferedImage(512, 2048, BufferedImage.TYPE_INT_ARGB);
        g = sheet.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // Resetting the cursor and count here lets each set number its sprites from 0 and pack
        // from the top-left corner.
        cx = cy = rowH = usedW = count = 0;
        // A new record buffer, so one set's sprite records never leak into the next.
        set = new ByteArrayOutputStream();
        out = new DataOutputStream(set);
    }

    /** Reserves a w x h area of the sheet, filling rows 512 pixels wide. */
    static int[] box(int w, int h) {
        // Boxes pack left to right. When the next box would pass 512 pixels, the cursor moves down
        // by the tallest box of the finished row. For example, cx = 504 and w = 28 gives 532, so
        // the box starts a new row at x 0.
        if (cx + w > 512) {
            cx = 0;
            cy += rowH;
            rowH = 0;
        }
        int[] p = {cx, cy};
        cx += w;
        // rowH and usedW only grow, so end() can crop to usedW by cy + rowH without cutting off
        // any box.
        rowH = Math.max(rowH, h);
        usedW = Math.max(usedW, cx);
        return p;
    }

    /** One sprite: the 10 shorts of Sprite.setAttributes (position = draw offset). */
    static void spr(int x, int y, int w, int h, int px, int py) throws IOException {
        // The record is 20 bytes: offset x and y, sheet x and y, width and height, then four zero
        // shorts. writeShort keeps the low 16 bits, so an offset of -6 is stored in two's
        // complement.
        for (int v : new int[] {px, py, x, y, w, h, 0, 0, 0, 0}) {
            out.writeShort(v);
        }
        // count becomes this sprite's index plus one; it is the sprite count end() writes.
        count++;
    }

    /** Writes the set (u16 PNG id, u16 count, sprites) and its PNG sheet at entry 512 + e. */
    static void end(int id) throws IOException {
        // The PNG keeps the set's chunk bits and adds 512 to its low ten bits. For example, 1025
        // gives 1024 | 513 = 1537 and 2055 gives 2567. This stays inside the chunk only while the
        // low bits are below 512, which holds for every set id used here.
        int png = (id & ~0x3FF) | (512 + (id & 0x3FF));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Only the packed area is encoded, usedW wide and cy + rowH high, so the unused part of
        // the 2048-pixel sheet never reaches the PNG.
        ImageIO.write(sheet.getSubimage(0, 0, usedW, cy + rowH), "png", b);
        entries.put(png, b.toByteArray());
        b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(png);
        d.writeShort(count);
        d.write(set.toByteArray());
        entries.put(id, b.toByteArray());
        // The graphics context is released here, so drawing again before the next begin() would
        // use a disposed context.
        g.dispose();
    }

    static void paint(int x, int y, int w, int h, int kind, int rgb) {
        // The corner arc is half the shorter side, capped at 24. For example, a 28 x 28 tile gets
        // 14 and the 400 x 240 board gets 24.
        int arc = Math.min(24, Math.min(w, h) / 2);
        g.setColor(new Color(rgb));
        if (kind == RECT) {
            g.fillRect(x, y, w, h);
        } else if (kind == ROUND) {
            g.fillRoundRect(x, y, w, h, arc, arc);
        } else {
            g.fillOval(x, y, w, h);
        }
        // The outline uses a darker version of the fill colour.
        g.setColor(new Color(rgb).darker());
        if (kind == RECT) {
            // The outline is drawn at w - 1 by h - 1 because a stroke covers one pixel beyond its
            // size. This keeps the edge inside the box and off the next sprite.
            g.drawRect(x, y, w - 1, h - 1);
        } else if (kind == ROUND) {
            g.drawRoundRect(x, y, w - 1, h - 1, arc, arc);
        } else {
            g.drawOval(x, y, w - 1, h - 1);
        }
    }

    static void shape(int w, int h, int kind, int rgb, String word, int px, int py) throws IOException {
        int[] p = box(w, h);
        paint(p[0], p[1], w, h, kind, rgb);
        if (word != null) {
            // The label colour depends on a weighted brightness 3R + 6G + B (range 0..2550). For
            // example, 0xFFD030 scores 765 + 1248 + 48 = 2061 and gets black text, while 0x3060C0
            // scores 912 and gets white.
            label(p[0], p[1], w, h, word, 3 * (rgb >> 16) + 6 * (rgb >> 8 & 0xFF) + (rgb & 0xFF) > 1500 ? 0x000000 : 0xFFFFFF);
        }
        // The sprite covers the whole box, including the outline and label, and carries the
        // caller's offset.
        spr(p[0], p[1], w, h, px, py);
    }

    /** A word centred in the box, in the largest bold size (up to 16) that fits. */
    static void label(int x, int y, int w, int h, String s, int rgb) {
        // Starts at two thirds of the box height, capped at 16, so a 44-pixel button tries 16 and
        // a 20-pixel one tries 13. The size then drops one point at a time until the word fits
        // within w - 6 or the size reaches 6. At size 6 the word is drawn even if it is still too
        // wide.
        int size = Math.min(16, h * 2 / 3);
        FontMetrics m;
        while ((m = g.getFontMetrics(new Font(FACE, Font.BOLD, size))).stringWidth(s) > w - 6 && size > 6) {
            size--;
        }
        g.setFont(m.getFont());
        g.setColor(new Color(rgb));
        // Centres the word horizontally by its advance width. Vertically, it places the
        // ascent-plus-descent block in the middle of the box and then moves down by the ascent to
        // reach the baseline.
        g.drawString(s, x + (w - m.stringWidth(s)) / 2, y + (h - m.getAscent() - m.getDescent()) / 2 + m.getAscent());
    }

    /** A rounded bar cut into left cap, middle tile and right cap (right, middle, left if rev). */
    static void row(int cap, int mid, int h, int rgb, int py, boolean rev) throws IOException {
        int[] p = box(2 * cap + mid, h);
        Color c = new Color(rgb);
        g.setColor(c);
        // The arc equals the cap width on both sides, so the rounded ends lie entirely inside the
        // caps and the middle tile stays straight.
        g.fillRoundRect(p[0], p[1], 2 * cap + mid, h, 2 * cap, 2 * cap);
        g.setColor(c.darker());
        g.drawRoundRect(p[0], p[1], 2 * cap + mid - 1, h - 1, 2 * cap, 2 * cap);
        // Three sprites are cut from one painted bar. With cap 10 and mid 10, the caps sit at x +
        // 0 and x + 20 and the middle at x + 10. With rev set, the first sprite is taken at x + 20
        // and the last at x + 0.
        spr(p[0] + (rev ? cap + mid : 0), p[1], cap, h, 0, py);
        spr(p[0] + cap, p[1], mid, h, 0, py);
        spr(p[0] + (rev ? 0 : cap + mid), p[1], cap, h, 0, py);
    }

    /**
     * A font: 224 glyphs for chars 32..255, dark letters with a light edge; each glyph is as wide
     * as its advance and as high as the line. Returns the line height.
     */
    static int font(int id, int size, int style, int rgb) throws IOException {
        // A font is a sprite set of its own, with one sprite per character code: glyph index =
        // code - 32, 224 sprites.
        begin();
        Font f = new Font(FACE, style, size);
        FontMetrics m = g.getFontMetrics(f);
        // The extra pixel of height and the +1 on each width leave room for the edge drawn around
        // each glyph.
        int h = m.getAscent() + m.getDescent() + 1;
        g.setFont(f);
        for (int c = 32; c < 256; c++) {
            // Codes 127..160, and any code the face cannot display, still get a blank cell as wide
            // as a space plus one. This keeps every glyph at index code - 32.
            boolean shown = (c < 127 || c > 160) && f.canDisplay(c);
            int w = (shown ? m.charWidth(c) : m.charWidth(' ')) + 1;
            int[] p = box(w, h);
            if (shown) {
                String s = String.valueOf((char) c);
                // The clip keeps the edge strokes inside this glyph's cell so they cannot spill
                // onto neighbouring cells.
                g.setClip(p[0], p[1], w, h);
                g.setColor(Color.WHITE);
                // Nine white copies at x offsets 0..2 and y offsets -1..1 surround the coloured
                // copy drawn at x + 1, leaving a one-pixel light edge around it.
                for (int i = 0; i < 9; i++) {
                    g.drawString(s, p[0] + i % 3, p[1] + i / 3 - 1 + m.getAscent());
                }
                g.setColor(new Color(rgb));
                g.drawString(s, p[0] + 1, p[1] + m.getAscent());
                // The clip is cleared so later drawing on this sheet is not limited to the last
                // cell.
                g.setClip(null);
            }
            spr(p[0], p[1], w, h, 0, 0);
        }
        end(id);
        return h;
    }

    /** Each track: loop count (-1 endless), then pairs of frame (sprite index) and duration in ms. */
    static void anim(int id, int[]... tracks) throws IOException {
        List<Integer> frames = new ArrayList<>(), flags = new ArrayList<>(), durations = new ArrayList<>();
        int[] words = new int[tracks.length];
        for (int t = 0; t < tracks.length; t++) {
            // Packs each track into one int. Bits 0..9 hold its frame count, bits 10..15 the low
            // six bits of the loop count (so -1 becomes 63) and bits 16 and up its first index in
            // the shared frame list. For example, the first track of 1024 gives 4 | 1 << 10 =
            // 1028, and the second track of 7168 starts at index 4, giving 263169.
            words[t] = (tracks[t].length - 1) / 2 | (tracks[t][0] & 0x3F) << 10 | frames.size() << 16;
            for (int i = 1; i < tracks[t].length; i += 2) {
                // The sprite index is stored in the top bits of a 32-bit frame word, shifted left
                // by 22.
                frames.add(tracks[t][i] << 22);
                // Durations are shared: each distinct value is stored once, and each frame keeps a
                // one-byte index into that table. For 1024 the table is [250, 400] and the indexes
                // are 0, 0, 0, 1.
                if (!durations.contains(tracks[t][i + 1])) {
                    durations.add(tracks[t][i + 1]);
                }
                flags.add(durations.indexOf(tracks[t][i + 1]));
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // Layout: u16 frame count, the frame ints, one index byte per frame, u16 duration count,
        // the u16 durations, u16 track count, then the track words.
        d.writeShort(frames.size());
        for (int v : frames) {
            d.writeInt(v);
        }
        for (int v : flags) {
            d.writeByte(v);
        }
        d.writeShort(durations.size());
        for (int v : durations) {
            d.writeShort(v);
        }
        d.writeShort(words.length);
        for (int v : words) {
            d.writeInt(v);
        }
        entries.put(id, b.toByteArray());
    }

    /** A PCM WAV, 8 kHz mono 8-bit: one fading square-wave note of ms milliseconds per frequency. */
    static byte[] wav(int ms, int... hz) {
        // At 8000 samples a second each millisecond is 8 samples, so a 90 ms note is 720 one-byte
        // samples. len covers every note, and the file is that plus the 44-byte header.
        int n = ms * 8, len = n * hz.length;
        byte[] b = new byte[44 + len];
        // The four bytes after RIFF are placeholders. The header table overwrites them with the
        // RIFF size.
        System.arraycopy("RIFF----WAVEfmt ".getBytes(StandardCharsets.US_ASCII), 0, b, 0, 16);
        System.arraycopy("data".getBytes(StandardCharsets.US_ASCII), 0, b, 36, 4);
        // Triples of (offset, value, byte count), written little-endian: RIFF size 36 + len, fmt
        // size 16, format 1 (PCM), 1 channel, 8000 Hz, 8000 bytes a second, block align 1, 8 bits,
        // and data size len.
        int[] header = {4, 36 + len, 4, 16, 16, 4, 20, 1, 2, 22, 1, 2, 24, 8000, 4, 28, 8000, 4, 32, 1, 2, 34, 8, 2, 40, len, 4};
        for (int i = 0; i < header.length; i += 3) {
            for (int j = 0; j < header[i + 2]; j++) {
                b[header[i] + j] = (byte) (header[i + 1] >> 8 * j);
            }
        }
        for (int k = 0; k < hz.length; k++) {
            for (int i = 0; i < n; i++) {
                // Amplitude falls linearly from 48 to near 0 over each note. That is the fade,
                // around the unsigned 8-bit midpoint 128.
                int level = 48 * (n - i) / n;
                // i * hz * 2 / 8000 counts half periods, so its parity flips the square wave's
                // sign. At 400 Hz it is i / 10, flipping every 10 samples, for a 20-sample period.
                b[44 + k * n + i] = (byte) (128 + ((i * hz[k] * 2 / 8000) % 2 == 0 ? level : -level));
            }
        }
        return b;
    }

    /** u16 count, then per string u16 length and its UTF-8 bytes. */
    static void strings(int id, String text) throws IOException {
        // A limit of -1 keeps trailing empty strings, so the count check sees every '|'-separated
        // field, including empty ones at the end.
        String[] s = text.split("\\|", -1);
        if (s.length != 69) {
            throw new IllegalStateException(id + " has " + s.length + " strings");
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(s.length);
        for (String t : s) {
            byte[] u = t.getBytes(StandardCharsets.UTF_8);
            // Lengths are UTF-8 byte counts, not character counts, so an accented letter adds 2.
            d.writeShort(u.length);
            d.write(u);
        }
        entries.put(id, b.toByteArray());
    }

    /**
     * Rounds 5133..5183: u8 darts, u8 balloons to pop, u8 cells, then (column, row, kind) per cell
     * on the 14 x 8 grid (row 0 at the bottom, the thrower in column 0). Balloons stay in columns
     * 3..13; each round has at least as many darts as balloons to pop and more cells than that.
     */
    static void rounds() {
        // Fifty-one rounds, each with its own fixed seed, so every build writes the same layouts.
        for (int r = 0; r < 51; r++) {
            Random rnd = new Random(7919 * r + 17);
            // For r = 0: n = 4, pop = 4 - 200 / 150 = 3, span = 3 (columns 10..13) and rows = 2
            // (rows 0..2). For r = 50: n = 41, pop = 41, span = 10 (columns 3..13) and rows = 7.
            int n = 4 + r * 3 / 4, pop = n - n * (50 - Math.min(r, 50)) / 150, span = Math.min(10, 3 + r / 5), rows = Math.min(7, 2 + r / 6);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            // The darts value is pop plus a spare count that drops from 3 to 0 as r / 16 rises.
            // Round 0 gets 6 darts and round 50 gets exactly 41.
            b.write(pop + Math.max(0, 3 - r / 16));
            b.write(pop);
            b.write(n);
            boolean[] used = new boolean[14 * 8];
            // Taken cells are redrawn until n distinct cells are placed. The loop ends only
            // because the span-by-rows area holds more than n cells; at round 0 that is 12 cells
            // for 4 balloons.
            for (int i = 0; i < n;) {
                int column = 13 - rnd.nextInt(span + 1), row = rnd.nextInt(rows + 1);
                if (!used[column * 8 + row]) {
                    used[column * 8 + row] = true;
                    b.write(column);
                    b.write(row);
                    // Kinds are letters from 'a'. Only 'a' appears while r < 8, and all five kinds
                    // appear from r = 32 on.
                    b.write('a' + rnd.nextInt(Math.min(5, 1 + r / 8)));
                    i++;
                }
            }
            entries.put(5133 + r, b.toByteArray());
        }
    }

    /**
     * Chunk c holds the ids c << 10 .. c << 10 | 1023. Index block: u8 W (1 = 4-byte sizes), u16
     * count, sizes, count flag bytes. rp9.rp: index, u32 length, data. rpNpart0.rp: '%RP%', u16 4,
     * u16 2, chunk 'RPHe' (the index) and 'FSLM' (u32 total, u32 parts, part sizes); the data is
     * split over rpNpart1.rp, rpNpart2.rp, ...
     */
    static void write(File dir) throws IOException {
        dir.mkdirs();
        for (int c = 1; c <= 9; c++) {
            // The chunk's entry count is its highest id's low ten bits plus one; chunk 5 ends at
            // 5183, so n = 64. lastKey throws on an empty chunk, and every chunk 1..9 gets entries
            // from main.
            int n = (entries.subMap(c << 10, (c + 1) << 10).lastKey() & 0x3FF) + 1;
            ByteArrayOutputStream data = new ByteArrayOutputStream(), index = new ByteArrayOutputStream();
            int[] sizes = new int[n];
            boolean wide = false;
            for (int e = 0; e < n; e++) {
                // Ids missing from the chunk become zero-length entries, so an entry's position in
                // the index always equals its low ten bits.
                byte[] v = entries.getOrDefault(c << 10 | e, new byte[0]);
                sizes[e] = v.length;
                // If any entry passes 65535 bytes, the whole chunk switches to 4-byte sizes. The
                // flag byte written first tells which width is used.
                wide |= v.length > 0xFFFF;
                data.write(v);
            }
            DataOutputStream d = new DataOutputStream(index);
            d.writeByte(wide ? 1 : 0);
            d.writeShort(n);
            for (int s : sizes) {
                if (wide) {
                    d.writeInt(s);
                } else {
                    d.writeShort(s);
                }
            }
            // One zero flag byte per entry follows the sizes.
            d.write(new byte[n]);
            byte[] all = data.toByteArray();
            // Chunk 9 is written as one plain file: the index, then a u32 data length and the data
            // itself.
            if (c == 9) {
                d.writeInt(all.length);
                d.write(all);
                save(new File(dir, "rp9.rp"), index.toByteArray());
                continue;
            }
            // Other chunks split their data into 32768-byte parts, rounded up. For example, 70000
            // bytes makes 3 parts of 32768, 32768 and 4464 bytes, saved as part1 upward.
            int parts = (all.length + 32767) / 32768;
            ByteArrayOutputStream list = new ByteArrayOutputStream(), head = new ByteArrayOutputStream();
            DataOutputStream l = new DataOutputStream(list), h = new DataOutputStream(head);
            // The FSLM block records the total length, the part count and each part's size.
            l.writeInt(all.length);
            l.writeInt(parts);
            for (int i = 0; i < parts; i++) {
                int size = Math.min(32768, all.length - 32768 * i);
                l.writeInt(size);
                byte[] part = new byte[size];
                System.arraycopy(all, 32768 * i, part, 0, size);
                save(new File(dir, "rp" + c + "part" + (i + 1) + ".rp"), part);
            }
            h.writeBytes("%RP%");
            h.writeShort(4);
            h.writeShort(2);
            // Each block is written as a four-letter tag, its u32 byte length, a u32 1, and then
            // its bytes.
            for (ByteArrayOutputStream chunk : new ByteArrayOutputStream[] {index, list}) {
                h.writeBytes(chunk == index ? "RPHe" : "FSLM");
                h.writeInt(chunk.size());
                h.writeInt(1);
                h.write(chunk.toByteArray());
            }
            // Part 0 holds only the header and the two blocks; all data lives in parts 1 and up.
            save(new File(dir, "rp" + c + "part0.rp"), head.toByteArray());
        }
    }

    /**
     * Replaces any file already at that path.
     */
    static void save(File f, byte[] b) throws IOException {
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(b);
        }
    }

    /** String tables 9216..9220 (en_US, fr_FR, it_IT, de_DE, es_ES), indexes 0..68 split at '|'. */
    static final String[] TEXT = {
        "Pop the balloons to clear each level. Touch the screen and drag to aim, then lift your finger to throw a dart from the thrower in the bottom left corner. A dart pops every balloon it touches on its way, so line up several balloons with one throw. Each level gives you a number of darts and a number of balloons to pop, shown at the bottom of the screen. Pop enough balloons before your darts run out and the next level opens; run out of darts and the level starts again. The board shows all fifty levels: the ones you have opened carry their number, touch one to play it. Touch the free darts cell under the board to play without counting your darts. During a level the left key opens the level menu, where you can resume, turn the sound on or off, read this help or quit the level. Every balloon you pop adds to your score. When you quit with a score you can record it: type your name on the keypad, tap a key several times to choose a letter, * switches between capitals and small letters and # deletes a letter. The best eight scores are kept. Have fun!"
        + "|-|Do you want sound?|Yes|No|Select|Menu|Back|OK|-|-|-|Play|Sound|High scores|Help|About|More games|-|-|Are you sure?|-"
        + "|New high score!|Enter your name|NAME|Score : |Balloons: |-|-|Level |cleared!|Popped: |No darts|left!|-|Choose a level"
        + "|presents version | of |. Pictures, sounds and texts are simple placeholders.|Record your score?|Resume|Sound|Help|Quit|-|-"
        + "|Tap to continue|Welcome! Pop the balloons with your darts.|Touch the screen and drag to aim.|Lift your finger to throw. Pop enough balloons before your darts run out."
        + "|Have fun!|Free darts:|Well done!|You cleared every level.|Quit this level?|-|-|Press to continue|* = case   # = delete"
        + "|Leave the game to see more games?|-|Go|: on|Extra darts off|: off|-|No scores yet|Extra darts on|Paused",
        "Crevez les ballons pour finir chaque niveau. Touchez l'\u00e9cran et glissez pour viser, puis levez le doigt pour lancer une fl\u00e9chette depuis le lanceur en bas \u00e0 gauche. Une fl\u00e9chette cr\u00e8ve tous les ballons qu'elle touche sur son chemin : alignez plusieurs ballons d'un seul lancer. Chaque niveau vous donne un nombre de fl\u00e9chettes et un nombre de ballons \u00e0 crever, affich\u00e9s en bas de l'\u00e9cran. Crevez assez de ballons avant la fin des fl\u00e9chettes et le niveau suivant s'ouvre ; sans fl\u00e9chettes, le niveau recommence. Le tableau montre les cinquante niveaux : ceux que vous avez ouverts portent leur num\u00e9ro, touchez-en un pour le jouer. Touchez la case des fl\u00e9chettes gratuites sous le tableau pour jouer sans compter les fl\u00e9chettes. Pendant un niveau, la touche de gauche ouvre le menu du niveau : reprendre, activer ou couper le son, lire cette aide ou quitter le niveau. Chaque ballon crev\u00e9 augmente votre score. En quittant avec un score, vous pouvez l'inscrire : tapez votre nom sur le clavier, touchez une touche plusieurs fois pour choisir une lettre, * change entre majuscules et minuscules et # efface une lettre. Les huit meilleurs scores sont gard\u00e9s. Amusez-vous bien !"
        + "|-|Voulez-vous du son ?|Oui|Non|Choisir|Menu|Retour|OK|-|-|-|Jouer|Son|Meilleurs scores|Aide|\u00c0 propos|Autres jeux|-|-|\u00cates-vous s\u00fbr ?|-"
        + "|Nouveau record !|Entrez votre nom|NOM|Score : |Ballons : |-|-|Niveau |r\u00e9ussi !|Crev\u00e9s : |Plus de|fl\u00e9chettes !|-|Choisissez un niveau"
        + "|pr\u00e9sente la version | de |. Images, sons et textes sont de simples substituts.|Enregistrer votre score ?|Reprendre|Son|Aide|Quitter|-|-"
        + "|Touchez pour continuer|Bienvenue ! Crevez les ballons avec vos fl\u00e9chettes.|Touchez l'\u00e9cran et glissez pour viser.|Levez le doigt pour lancer. Crevez assez de ballons avant la fin des fl\u00e9chettes."
        + "|Bon jeu !|Gratuit :|Bravo !|Vous avez fini tous les niveaux.|Quitter ce niveau ?|-|-|Appuyez pour continuer|* = casse   # = effacer"
        + "|Quitter le jeu pour voir d'autres jeux ?|-|Aller| : oui|Fl\u00e9chettes en plus : non| : non|-|Aucun score|Fl\u00e9chettes en plus : oui|Pause",
        "Fai scoppiare i palloncini per finire ogni livello. Tocca lo schermo e trascina per mirare, poi alza il dito per lanciare una freccetta dal lanciatore in basso a sinistra. Una freccetta fa scoppiare tutti i palloncini che tocca lungo la strada: allinea pi\u00f9 palloncini con un solo lancio. Ogni livello ti d\u00e0 un numero di freccette e un numero di palloncini da far scoppiare, mostrati in fondo allo schermo. Fai scoppiare abbastanza palloncini prima che finiscano le freccette e si apre il livello seguente; senza freccette il livello ricomincia. La tabella mostra i cinquanta livelli: quelli aperti portano il loro numero, toccane uno per giocarlo. Tocca la casella delle freccette gratis sotto la tabella per giocare senza contare le freccette. Durante un livello il tasto sinistro apre il menu del livello: riprendi, suono s\u00ec o no, questo aiuto oppure esci dal livello. Ogni palloncino scoppiato aumenta il punteggio. Uscendo con un punteggio puoi registrarlo: scrivi il tuo nome sulla tastiera, tocca un tasto pi\u00f9 volte per scegliere una lettera, * passa tra maiuscole e minuscole e # cancella una lettera. Si tengono gli otto punteggi migliori. Buon divertimento!"
        + "|-|Vuoi il suono?|S\u00ec|No|Scegli|Menu|Indietro|OK|-|-|-|Gioca|Suono|Punteggi|Aiuto|Info|Altri giochi|-|-|Sei sicuro?|-"
        + "|Nuovo record!|Scrivi il tuo nome|NOME|Punti : |Palloncini: |-|-|Livello |superato!|Scoppiati: |Freccette|finite!|-|Scegli un livello"
        + "|presenta la versione | di |. Immagini, suoni e testi sono semplici segnaposto.|Registrare il punteggio?|Riprendi|Suono|Aiuto|Esci|-|-"
        + "|Tocca per continuare|Benvenuto! Fai scoppiare i palloncini con le freccette.|Tocca lo schermo e trascina per mirare.|Alza il dito per lanciare. Fai scoppiare abbastanza palloncini prima che finiscano le freccette."
        + "|Buon gioco!|Gratis:|Bravo!|Hai finito tutti i livelli.|Uscire dal livello?|-|-|Premi per continuare|* = maiuscole   # = cancella"
        + "|Uscire per vedere altri giochi?|-|Vai|: s\u00ec|Freccette extra: no|: no|-|Nessun punteggio|Freccette extra: s\u00ec|Pausa",
        "Lass die Ballons platzen, um jedes Level zu schaffen. Ber\u00fchre den Bildschirm und ziehe zum Zielen, dann heb den Finger, um vom Werfer unten links einen Pfeil zu werfen. Ein Pfeil l\u00e4sst jeden Ballon platzen, den er auf seinem Weg trifft: Bring mehrere Ballons f\u00fcr einen Wurf in eine Linie. Jedes Level gibt dir eine Zahl von Pfeilen und eine Zahl von Ballons, die platzen m\u00fcssen; beide stehen unten auf dem Bildschirm. Lass genug Ballons platzen, bevor die Pfeile ausgehen, dann \u00f6ffnet sich das n\u00e4chste Level; ohne Pfeile beginnt das Level von vorn. Die Tafel zeigt alle f\u00fcnfzig Level: Die ge\u00f6ffneten tragen ihre Nummer, ber\u00fchre eines, um es zu spielen. Ber\u00fchre das Feld f\u00fcr freie Pfeile unter der Tafel, um ohne Z\u00e4hlen der Pfeile zu spielen. Im Level \u00f6ffnet die linke Taste das Levelmen\u00fc: weiterspielen, Ton an oder aus, diese Hilfe lesen oder das Level beenden. Jeder geplatzte Ballon erh\u00f6ht deine Punkte. Beendest du mit Punkten, kannst du sie eintragen: Tippe deinen Namen auf der Tastatur, dr\u00fccke eine Taste mehrmals f\u00fcr einen Buchstaben, * wechselt zwischen Gro\u00df- und Kleinbuchstaben und # l\u00f6scht einen Buchstaben. Die besten acht Ergebnisse bleiben gespeichert. Viel Spa\u00df!"
        + "|-|M\u00f6chtest du Ton?|Ja|Nein|W\u00e4hlen|Men\u00fc|Zur\u00fcck|OK|-|-|-|Spielen|Ton|Bestenliste|Hilfe|\u00dcber|Mehr Spiele|-|-|Bist du sicher?|-"
        + "|Neuer Rekord!|Gib deinen Namen ein|NAME|Punkte : |Ballons: |-|-|Level |geschafft!|Geplatzt: |Keine|Pfeile mehr!|-|W\u00e4hle ein Level"
        + "|zeigt Version | von |. Bilder, T\u00f6ne und Texte sind einfache Platzhalter.|Punkte speichern?|Weiter|Ton|Hilfe|Beenden|-|-"
        + "|Tippen zum Fortfahren|Willkommen! Lass die Ballons mit deinen Pfeilen platzen.|Ber\u00fchre den Bildschirm und ziehe zum Zielen.|Heb den Finger zum Werfen. Lass genug Ballons platzen, bevor die Pfeile ausgehen."
        + "|Viel Spa\u00df!|Gratis:|Super!|Du hast alle Level geschafft.|Level beenden?|-|-|Dr\u00fccken zum Fortfahren|* = Gro\u00df/klein   # = l\u00f6schen"
        + "|Spiel verlassen f\u00fcr mehr Spiele?|-|Los|: an|Extra-Pfeile: aus|: aus|-|Noch keine Punkte|Extra-Pfeile: an|Pause",
        "Revienta los globos para superar cada nivel. Toca la pantalla y arrastra para apuntar, luego levanta el dedo para lanzar un dardo desde el lanzador abajo a la izquierda. Un dardo revienta todos los globos que toca en su camino: alinea varios globos con un solo lanzamiento. Cada nivel te da un n\u00famero de dardos y un n\u00famero de globos que reventar, que se ven abajo en la pantalla. Revienta suficientes globos antes de que se acaben los dardos y se abre el nivel siguiente; sin dardos, el nivel vuelve a empezar. El tablero muestra los cincuenta niveles: los que has abierto llevan su n\u00famero, toca uno para jugarlo. Toca la casilla de dardos gratis bajo el tablero para jugar sin contar los dardos. Durante un nivel, la tecla izquierda abre el men\u00fa del nivel: seguir, sonido s\u00ed o no, leer esta ayuda o salir del nivel. Cada globo reventado suma a tu puntuaci\u00f3n. Al salir con puntos puedes guardarlos: escribe tu nombre en el teclado, toca una tecla varias veces para elegir una letra, * cambia entre may\u00fasculas y min\u00fasculas y # borra una letra. Se guardan las ocho mejores puntuaciones. \u00a1Divi\u00e9rtete!"
        + "|-|\u00bfQuieres sonido?|S\u00ed|No|Elegir|Men\u00fa|Volver|OK|-|-|-|Jugar|Sonido|R\u00e9cords|Ayuda|Acerca de|M\u00e1s juegos|-|-|\u00bfEst\u00e1s seguro?|-"
        + "|\u00a1Nuevo r\u00e9cord!|Escribe tu nombre|NOMBRE|Puntos : |Globos: |-|-|Nivel |\u00a1superado!|Reventados: |\u00a1Sin|dardos!|-|Elige un nivel"
        + "|presenta la versi\u00f3n | de |. Im\u00e1genes, sonidos y textos son simples sustitutos.|\u00bfGuardar tu puntuaci\u00f3n?|Seguir|Sonido|Ayuda|Salir|-|-"
        + "|Toca para seguir|\u00a1Bienvenido! Revienta los globos con tus dardos.|Toca la pantalla y arrastra para apuntar.|Levanta el dedo para lanzar. Revienta suficientes globos antes de que se acaben los dardos."
        + "|\u00a1Divi\u00e9rtete!|Gratis:|\u00a1Muy bien!|Has superado todos los niveles.|\u00bfSalir del nivel?|-|-|Pulsa para seguir|* = may\u00fasculas   # = borrar"
        + "|\u00bfSalir para ver m\u00e1s juegos?|-|Ir|: s\u00ed|Dardos extra: no|: no|-|A\u00fan no hay r\u00e9cords|Dardos extra: s\u00ed|Pausa",
    };
}
