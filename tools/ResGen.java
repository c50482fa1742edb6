import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

// Writes the games' resources (placeholder art, fonts, texts, packs, maps) into src/main/resources/game1 and game2.
// Run from the repository root: java tools/ResGen.java
public class ResGen {

    static String dir;

    public static void main(String[] args) throws IOException {
        dir = "src/main/resources/game1";
        game1();
        dir = "src/main/resources/game2";
        game2();
    }

    // ---- game 1 ----

    static void game1() throws IOException {
        write("/font-omni-w_10x10.cf", font("DejaVu Sans", Font.PLAIN, 11, 0xFFFFFF));
        write("/font-omni-b_10x10.cf", font("DejaVu Sans", Font.BOLD, 11, 0x102010));
        write("/cn.png", png(120, 60, 0x2060C0));
        write("/rsg.png", png(120, 60, 0xC06020));
        write("/title.png", png(200, 160, 0x306040));
        for (int i = 0; i < 2; i++) write("/music" + i + ".mid", midi(60, 64, 67, 72));
        for (int i = 1; i < 4; i++) write("/music" + i + ".mid", midi(48 + i, 55, 52 + i, 60));
        // loadResources: background, overlay, end image, list picture frames, highlight, marker, soft key icons, palette
        write("/preload.bin", pack(png(240, 320, 0x39B54A), png(110, 40, 0x2A8A38), png(99, 30, 0x2A8A38),
                png(4 * 96, 98, 0x80C080, 96), png(14, 15, 0xE0E040), png(2 * 3, 17, 0xE0E040, 3),
                png(6 * 22, 22, 0xF0F0F0, 22), new byte[16]));
        // loadGameImages: box, box caps, header, footer, effects, form icons, marks, digits, map dots, overlay, dialogue script, palette
        write("/ui.bin", pack(png(240, 120, 0x202830), png(2 * 18, 11, 0x00944A, 18), png(160, 40, 0x203040),
                png(160, 37, 0x402020), png(3 * 49, 48, 0xFFFFFF, 49), png(4 * 28, 36, 0x60A0E0, 28),
                png(5 * 15, 22, 0xE04040, 15), digits(), png(3 * 13, 13, 0xFFFF00, 13), png(4 * 20, 22, 0xFFFFFF, 20),
                g1Script(), new byte[16]));
        write("/intro.png", png(200, 120, 0x404080));
        write("/outro.png", png(200, 120, 0x408040));
        for (int i = 0; i < 3; i++) write("/portrait" + i + ".png", png(80, 100, 0x806040 + 0x202020 * i));
        for (int i = 0; i < 4; i++) write("/award" + i + ".png", indexedPng(100, 100, 0xC08020 + 0x003020 * i));
        write("/langs.bin", strings("English", "Deutsch"));
        write("/locales.bin", strings("en", "de"));
        g1Texts("/", new String[] {"Yes", "No", "Play", "Awards", "Help", "Options", "About", "More games", "Exit",
                "Resume", "Map", "Main menu", "Restart", "Language", "Sound: off", "Controls", "Continue", "New game", "",
                "Tutorial", "Play", "Paused", "Leave game", "Exit", "Go to the main menu? You can resume the game there.",
                "Do you really want to exit?", "Sky Flight", "Game 3", "Game 4", "Game 5", "Game 6", "Game 7", "Game 8",
                "Sound: on", "Sound: off"},
                new String[] {"Error", "Press any key", "The game could not be loaded.", "", "", "Loading...",
                "Blob", "Spike", "Wing", "Rock", "Award %n% of %max%", "", "Score %n% points to unlock this award.",
                "Locked", "Bronze Star", "Silver Star", "Gold Star", "Crystal Star",
                "You scored 12500 points.", "You scored 37500 points.", "You scored 50000 points.",
                "You scored 70000 points.", "", "You can change into %alien% now!", "Award unlocked: %award%", "", "",
                "Arrows scroll the map", "Rooms %n% of %total%"},
                new String[] {"Alien Adventure\nVersion %version%\n\nA small alien finds its way home through strange rooms.",
                "Arrows: walk\nFire: attack or use\nLeft soft key: select\nRight soft key: back or pause",
                "Walk through the rooms, take the items, open the doors with the switches and beat the guardian at the end. "
                        + "Each form that you gain attacks its own way: change form from the pause menu. "
                        + "The map shows the rooms that you have seen. Open it from the pause menu and scroll it with the arrows. "
                        + "Your health marks are at the top; when the last one is gone you start the room again. "
                        + "Your game is saved in each new room: choose Continue to go on later."},
                new String[] {"Where am I? My ship is gone...", "Find the parts and get home!",
                "A switch! It must open something.", "Home at last. Thank you for playing!"});
        g1Texts("/de_", new String[] {"Ja", "Nein", "Spielen", "Preise", "Hilfe", "Optionen", "Info", "Mehr Spiele", "Beenden",
                "Weiter", "Karte", "Hauptmenü", "Neustart", "Sprache", "Ton: aus", "Steuerung", "Fortsetzen", "Neues Spiel", "",
                "Übung", "Spielen", "Pause", "Spiel verlassen", "Beenden", "Zum Hauptmenü? Dort kannst du weiterspielen.",
                "Wirklich beenden?", "Sky Flight", "Spiel 3", "Spiel 4", "Spiel 5", "Spiel 6", "Spiel 7", "Spiel 8",
                "Ton: an", "Ton: aus"},
                new String[] {"Fehler", "Taste drücken", "Das Spiel konnte nicht geladen werden.", "", "", "Laden...",
                "Blob", "Stachel", "Flügel", "Fels", "Preis %n% von %max%", "", "Erreiche %n% Punkte für diesen Preis.",
                "Gesperrt", "Bronzestern", "Silberstern", "Goldstern", "Kristallstern",
                "Du hast 12500 Punkte erreicht.", "Du hast 37500 Punkte erreicht.", "Du hast 50000 Punkte erreicht.",
                "Du hast 70000 Punkte erreicht.", "", "Du kannst dich jetzt in %alien% verwandeln!", "Preis erhalten: %award%", "", "",
                "Pfeile verschieben die Karte", "Räume %n% von %total%"},
                new String[] {"Alien Adventure\nVersion %version%\n\nEin kleines Alien sucht durch seltsame Räume den Weg nach Hause.",
                "Pfeile: gehen\nFeuer: angreifen oder benutzen\nLinke Softtaste: wählen\nRechte Softtaste: zurück oder Pause",
                "Geh durch die Räume, nimm die Dinge, öffne die Türen mit den Schaltern und besiege den Wächter am Ende. "
                        + "Jede neue Gestalt greift auf ihre Art an: wechsle sie im Pausenmenü. "
                        + "Die Karte zeigt die Räume, die du gesehen hast. Öffne sie im Pausenmenü und verschiebe sie mit den Pfeilen. "
                        + "Oben stehen deine Lebenspunkte; ist der letzte weg, beginnt der Raum von vorn. "
                        + "Das Spiel wird in jedem neuen Raum gespeichert: wähle Fortsetzen, um später weiterzuspielen."},
                new String[] {"Wo bin ich? Mein Schiff ist weg...", "Finde die Teile und flieg nach Hause!",
                "Ein Schalter! Er öffnet sicher etwas.", "Endlich zu Hause. Danke fürs Spielen!"});
    }

    // the string files of one language: menu, misc, help and dialogue texts
    static void g1Texts(String prefix, String[] menu, String[] misc, String[] help, String[] dialogue) throws IOException {
        write(prefix + "menu.bin", strings(menu));
        write(prefix + "misc.bin", strings(misc));
        write(prefix + "help.bin", strings(help));
        write(prefix + "dialogue.bin", strings(dialogue));
    }

    // dialogue script: entries of dialogue id, portrait id, unused, text index
    static byte[] g1Script() {
        return new byte[] {0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 0, 2, 17, 2, 0, 3};
    }

    // 4 x 6 digits 0-9, drawn from 3 x 5 patterns
    static byte[] digits() throws IOException {
        int[] rows = {0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF};
        BufferedImage image = new BufferedImage(40, 6, BufferedImage.TYPE_INT_ARGB);
        for (int d = 0; d < 10; d++)
            for (int i = 0; i < 15; i++)
                if ((rows[d] >> (14 - i) & 1) != 0) image.setRGB(d * 4 + i % 3, i / 3, 0xFFFFFFFF);
        return encode(image);
    }

    // ---- game 2 ----

    static void game2() throws IOException {
    }

    // ---- shared ----

    static void write(String name, byte[] data) throws IOException {
        File f = new File(dir + name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    static byte[] encode(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // a flat placeholder of w x h; frames of fw wide get alternating shades so that they tell apart
    static byte[] png(int w, int h, int rgb) throws IOException {
        return png(w, h, rgb, w);
    }

    static byte[] png(int w, int h, int rgb, int fw) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        for (int x = 0; x < w; x += fw) {
            g.setColor(new Color(x / fw % 2 == 0 ? rgb : rgb ^ 0x303030));
            g.fillRect(x, 0, fw, h);
        }
        g.dispose();
        return encode(image);
    }

    // a PNG with a palette (PLTE chunk), flat colour
    static byte[] indexedPng(int w, int h, int rgb) throws IOException {
        byte[] r = {(byte) (rgb >> 16), 0}, gr = {(byte) (rgb >> 8), 0}, b = {(byte) rgb, 0};
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(1, 2, r, gr, b));
        return encode(image);
    }

    // .cf font: height, descent, first char, count, widths, then the glyphs in one row as PNG
    static byte[] font(String family, int style, int size, int rgb) throws IOException {
        Font f = new Font(family, style, size);
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics fm = probe.createGraphics().getFontMetrics(f);
        int first = 32, count = 256 - 32;
        int[] widths = new int[count];
        int total = 0;
        for (int i = 0; i < count; i++) total += widths[i] = f.canDisplay((char) (first + i)) ? fm.charWidth((char) (first + i)) : 0;
        int height = fm.getAscent() + fm.getDescent();
        BufferedImage image = new BufferedImage(total, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(f);
        g.setColor(new Color(rgb));
        for (int i = 0, x = 0; i < count; x += widths[i++]) {
            if (widths[i] > 0) g.drawString(String.valueOf((char) (first + i)), x, fm.getAscent());
        }
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(height);
        out.writeByte(fm.getDescent());
        out.writeByte(first);
        out.writeByte(count);
        for (int w : widths) out.writeByte(w);
        out.write(encode(image));
        return bytes.toByteArray();
    }

    // string table: a count, then each string in UTF
    static byte[] strings(String... texts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(texts.length);
        for (String t : texts) out.writeUTF(t);
        return bytes.toByteArray();
    }

    // a pack: entries of an int length and their bytes, in the order they are read
    static byte[] pack(byte[]... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (byte[] e : entries) {
            out.writeInt(e.length);
            out.write(e);
        }
        return bytes.toByteArray();
    }

    // a short MIDI tune: one track of a few notes
    static byte[] midi(int... notes) throws IOException {
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        for (int n : notes) {
            track.write(new byte[] {0, (byte) 0x90, (byte) n, 80, 96, (byte) 0x80, (byte) n, 0});
        }
        track.write(new byte[] {0, (byte) 0xFF, 0x2F, 0});
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("MThd");
        out.writeInt(6);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(96);
        out.writeBytes("MTrk");
        out.writeInt(track.size());
        out.write(track.toByteArray());
        return bytes.toByteArray();
    }
}
