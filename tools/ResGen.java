/*
 * Writes the resource files of two games, each into the folder held in the static dir. main sets
 * dir before calling each game's generator, and write() puts every file there. Images are drawn
 * with Java2D and turned into PNG bytes; pack() frames entries with an int length, strings()
 * writes counted UTF tables, and font() and midi() build a bitmap font and a one-track tune. Game
 * 1 also gets its world: three sprite packs, the last ending in the actor table, one file per
 * room, and world.bin with the tileset and the room table with its cards.
 */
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

    /**
     * Base folder that write() puts in front of every name; it is read on each call, so files
     * written after dir changes land in the new folder.
     */
    static String dir;

    /**
     * The paths are relative, so the tool must run from the repository root; all of game 1's files
     * are written before dir switches to game 2's folder.
     */
    public static void main(String[] args) throws IOException {
        dir = "src/main/resources/game1";
        game1();
        dir = "src/main/resources/game2";
        game2();
    }

    // ---- game 1 ----

    static void game1() throws IOException {
        // Both fonts use the same family at size 11, one plain in white and one bold in dark
        // green; if the family is not installed, AWT falls back to its default font, so glyph
        // widths can differ between machines.
        write("/font-omni-w_10x10.cf", font("DejaVu Sans", Font.PLAIN, 11, 0xFFFFFF));
        write("/font-omni-b_10x10.cf", font("DejaVu Sans", Font.BOLD, 11, 0x102010));
        write("/cn.png", png(120, 60, 0x2060C0));
        write("/rsg.png", png(120, 60, 0xC06020));
        write("/title.png", png(200, 160, 0x306040));
        // music0 plays 60, 64, 67, 72; the loop shifts the first and third notes by i, so music1
        // is 49, 55, 53, 60 and music3 is 51, 55, 55, 60.
        write("/music0.mid", midi(60, 64, 67, 72));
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
        // Single images are written as plain PNG bytes, not as packs.
        write("/intro.png", png(200, 120, 0x404080));
        write("/outro.png", png(200, 120, 0x408040));
        // Each portrait is lighter by 0x20 in every channel: portrait 2 is 0x806040 + 0x404040 =
        // 0xC0A080, with no channel carrying into its neighbour.
        for (int i = 0; i < 3; i++) write("/portrait" + i + ".png", png(80, 100, 0x806040 + 0x202020 * i));
        // Awards use the palette form of PNG; award 2, for one, is 0xC08020 + 0x006040 = 0xC0E060.
        for (int i = 0; i < 4; i++) write("/award" + i + ".png", indexedPng(100, 100, 0xC08020 + 0x003020 * i));
        // langs and locales are parallel lists: entry 0 pairs English with "en" and entry 1 pairs
        // Deutsch with "de". The German texts below are written with the prefix /de_.
        write("/langs.bin", strings("English", "Deutsch"));
        write("/locales.bin", strings("en", "de"));
        // The English texts are written without a prefix, as /menu.bin and so on. Tokens such as
        // %n%, %max% or %version% appear unchanged in both languages.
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
                        + "Each form that you gain attacks its own way: change form with the left soft key. "
                        + "The map shows the rooms that you have seen. Open it from the pause menu and scroll it with the arrows. "
                        + "Your health marks are at the top; when the last one is gone you start the room again, three times at most. "
                        + "Your game is saved in each new room: choose Continue to go on later."},
                new String[] {"Where am I? My ship is gone...", "Find the parts and get home!",
                "A switch! It must open something.", "Home at last. Thank you for playing!"});
        // The German copies follow the English arrays entry for entry; the menu array, for one,
        // has 35 entries in both.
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
                        + "Jede neue Gestalt greift auf ihre Art an: wechsle sie mit der linken Softtaste. "
                        + "Die Karte zeigt die Räume, die du gesehen hast. Öffne sie im Pausenmenü und verschiebe sie mit den Pfeilen. "
                        + "Oben stehen deine Lebenspunkte; ist der letzte weg, beginnt der Raum von vorn, höchstens dreimal. "
                        + "Das Spiel wird in jedem neuen Raum gespeichert: wähle Fortsetzen, um später weiterzuspielen."},
                new String[] {"Wo bin ich? Mein Schiff ist weg...", "Finde die Teile und flieg nach Hause!",
                "Ein Schalter! Er öffnet sicher etwas.", "Endlich zu Hause. Danke fürs Spielen!"});
        // Writes aliens.bin, enemies.bin, actors.bin, room0.bin to room3.bin and world.bin.
        g1World();
    }

    // the string files of one language: menu, misc, help and dialogue texts
    static void g1Texts(String prefix, String[] menu, String[] misc, String[] help, String[] dialogue) throws IOException {
        // Each name is the prefix plus a fixed name, so "/de_" gives /de_menu.bin, /de_misc.bin,
        // /de_help.bin and /de_dialogue.bin.
        write(prefix + "menu.bin", strings(menu));
        write(prefix + "misc.bin", strings(misc));
        write(prefix + "help.bin", strings(help));
        write(prefix + "dialogue.bin", strings(dialogue));
    }

    // dialogue script: entries of dialogue id, portrait id, unused, text index
    static byte[] g1Script() {
        // Sixteen bytes make four entries of four. The last, 17, 2, 0, 3, gives dialogue id 17,
        // portrait 2 and text index 3, which is the fourth dialogue string.
        return new byte[] {0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 0, 2, 17, 2, 0, 3};
    }

    // 4 x 6 digits 0-9, drawn from 3 x 5 patterns
    static byte[] digits() throws IOException {
        // Each value holds 15 bits, one per pixel of a 3 x 5 digit, read from bit 14 down: bit 14
        // - i is pixel i, at column i % 3 and row i / 3.
        int[] rows = {0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF};
        // Ten 4 px cells sit side by side; each digit uses three columns and five rows, which
        // leaves the fourth column and the sixth row transparent as spacing.
        BufferedImage image = new BufferedImage(40, 6, BufferedImage.TYPE_INT_ARGB);
        for (int d = 0; d < 10; d++)
            for (int i = 0; i < 15; i++)
                if ((rows[d] >> (14 - i) & 1) != 0) image.setRGB(d * 4 + i % 3, i / 3, 0xFFFFFFFF);
        return encode(image);
    }

    // ---- game 1's world: the sprite packs with the actor table, the tileset with the rooms' table and cards, the rooms ----

    static void g1World() throws IOException {
        // the sprites that Actor.loadLevel(5..7) cuts, subtype by subtype (GameData.frameWidths/frameHeights), 9 frames each
        String[] sizes = ("35x32;48x33,49x50,65x53,65x53,41x33,81x60;38x36,43x58;43x32,36x29;40x58,63x55;29x32,30x22;"
                + "29x32,31x26;25x33,25x27;34x32,29x28;20x20;48x12;32x48;32x48;42x51;43x38,17x17,19x22;16x16;16x16;16x16;"
                + "16x16;16x16;11x11").split(";");
        // There is one colour per subtype, in the order of sizes; the loop below needs 21 entries
        // in both arrays.
        int[] colors = {0x40C040, 0x70E070, 0x40B0A0, 0x90A040, 0xA040C0, 0xD04040, 0xE07030, 0xC03060, 0xB02020,
                0xF09020, 0xFF3030, 0x808080, 0x40A0E0, 0x806040, 0x7080A0, 0x303030, 0x60FF60, 0x90FF90, 0x60FFD0,
                0xD0FF60, 0xFFD040};
        // Index 0 becomes aliens.bin, 1 becomes enemies.bin and 2 becomes actors.bin.
        ByteArrayOutputStream[] packs = {new ByteArrayOutputStream(), new ByteArrayOutputStream(), new ByteArrayOutputStream()};
        // Subtypes 0-3 go to the aliens pack, 4-9 to enemies and 10-20 to actors. Each "WxH" gains
        // "*9", so subtype 2's "38x36,43x58" adds two nine-frame strips to the aliens pack.
        for (int i = 0; i < 21; i++)
            for (String s : sizes[i].split(",")) packs[i < 4 ? 0 : i < 10 ? 1 : 2].write(g1WorldFrames(s + "*9", colors[i]));
        // then the warps (death, change of form), shots, items, effects, the two shadows, and the actor table
        packs[2].write(g1WorldFrames("31x39*9 47x35*9", 0xC0C0FF));
        packs[2].write(g1WorldFrames("12x12*12", 0xFFFF80));
        packs[2].write(g1WorldFrames("20x20*4", 0x40E0FF));
        // Seven strips of one colour, with 14 or 6 frames each, each one its own pack entry.
        packs[2].write(g1WorldFrames("68x54*14 31x54*6 35x23*6 35x23*6 28x40*6 14x20*6 20x20*6", 0xFFE0A0));
        // The two shadows, one frame each.
        packs[2].write(g1WorldFrames("24x6*1 40x10*1", 0x101010));
        // The actor table is appended as raw records and is not wrapped by pack(), so no int
        // length comes before it.
        packs[2].write(g1WorldActors());
        String[] files = {"/aliens.bin", "/enemies.bin", "/actors.bin"};
        for (int i = 0; i < 3; i++) write(files[i], packs[i].toByteArray());

        // the tileset (SpriteSheets.load): a sheet of 24 px cells floor, wall / door, switch plate; each cell's flags (walls:
        // level 2, closed on four sides); four 48 px tiles of one cell each
        BufferedImage sheet = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        // The 48 x 48 sheet holds the four 24 px cells in a 2 x 2 grid.
        Graphics2D g = sheet.createGraphics();
        int[] cells = {0x384048, 0x5868A0, 0xC07830, 0xD0D040};
        for (int c = 0; c < 4; c++) {
            g.setColor(new Color(cells[c]));
            // Cell c sits at column c % 2 and row c / 2, so cell 3 fills from (24, 24).
            g.fillRect(c % 2 * 24, c / 2 * 24, 24, 24);
            // XOR with 0x181818 gives each cell a border shade slightly off its fill; drawRect
            // with 23 spans 24 pixels, which is the whole cell.
            g.setColor(new Color(cells[c] ^ 0x181818));
            g.drawRect(c % 2 * 24, c / 2 * 24, 23, 23);
        }
        ByteArrayOutputStream world = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(world);
        // world.bin opens with the sheet as a one-entry pack; the values after it are written raw.
        out.write(pack(encode(sheet)));
        out.writeInt(0);
        out.writeInt(4);
        // Multiplying by 0x01010101 repeats the byte in all four bytes of the int, so 0x84 becomes
        // 0x84848484.
        for (int t : new int[] {0x00, 0x80, 0x04, 0x84}) out.writeInt(t * 0x01010101);
        // All four tiles get the same short.
        for (int t = 0; t < 4; t++) out.writeShort(0x5555);
        out.writeInt(0);
        out.writeInt(4);
        out.write(new byte[] {0, 0x2F, 0x2F, 0});
        // rooms: map column, row (from the bottom), card kind (stage), the flag its switch sets, the flag that opens its doors |
        // tiles ('.' floor, '#' wall, 'D' door, '+' plate) | actors: subtype, x, y (in 24 px), tag or direction, group, trigger
        String[] rooms = {
            "0 0 0 0 1|#######/#.....#/#.....#/#..+..D/#.....#/#.....#/#.....#/#.....#/#######"
                    + "|12 7 13 0 0 0;21 3 3 0 2 0;17 11 3 0 3 0;5 9 9 1 0 0;24 7 7 20 1 0;27 7 10 1 0 0",
            "1 0 0 0 0|###.###/#.....#/#.....#/......#/#.....#/#.....#/#.....#/#.....#/#######"
                    + "|14 9 13 0 9 0;15 3 15 0 0 0;9 7 5 2 0 0;18 3 11 0 4 0;22 11 5 0 0 0",
            "1 1 1 6 5|###D###/#.....#/#.....#/#.....#/#..####/#.....#/#.....#/#.....#/###.###"
                    + "|12 11 13 0 0 0;10 4 9 0 0 6;25 7 5 3 33 0;30 7 2 12 5 33;19 3 3 0 7 0;21 11 3 0 8 0",
            "1 2 1 0 0|#######/#.....#/#.....#/#.....#/#.....#/#.....#/#.....#/#.....#/#.....#/###.###|4 7 5 1 0 0;29 7 14 0 0 0"};
        // The room table starts with its room count in one byte. write(int) keeps only the low
        // eight bits, so the count must stay below 256.
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        table.write(rooms.length);
        for (int r = 0; r < rooms.length; r++) {
            // split takes a regular expression, so the bar is escaped; part 0 is the header, part
            // 1 the map and part 2 the actors.
            String[] part = rooms[r].split("\\|");
            // Five numbers: map column, row, card kind, switch flag and door flag, as head[0] to
            // head[4].
            int[] head = g1WorldInts(part[0]);
            String[] map = part[1].split("/");
            // The width comes from the first row, so every row must be the same length; room 0 is
            // 7 x 9 and room 3 is 7 x 10.
            int w = map[0].length(), h = map.length;
            ByteArrayOutputStream tiles = new ByteArrayOutputStream(), doors = new ByteArrayOutputStream(),
                    res = new ByteArrayOutputStream(), ent = new ByteArrayOutputStream(), items = new ByteArrayOutputStream(),
                    exits = new ByteArrayOutputStream();
            // the card (GameScreen's state 3): kind, room, column, row, 18 x 12 picture bits, item dots, exit dots
            byte[] card = new byte[31];
            card[0] = (byte) head[2];
            card[1] = (byte) r;
            card[2] = (byte) head[0];
            card[3] = (byte) head[1];
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) {
                    // The tile code is the character's position in ".#D+": floor 0, wall 1, door
                    // 2, plate 3. Any other character gives -1, which is written as the byte 0xFF.
                    int t = ".#D+".indexOf(map[y].charAt(x));
                    tiles.write(t);
                    // Walls and doors set bit y * 12 + x of the picture, with rows 12 bits apart,
                    // so a room must be at most 12 wide and 18 high. A wall at (3, 1) is bit 15,
                    // the top bit of card[5].
                    if (t == 1 || t == 2) card[4 + (y * 12 + x) / 8] |= 1 << (y * 12 + x) % 8;
                    // Each door adds four bytes: 0, its x and y, and the room's door flag.
                    if (t == 2) doors.write(new byte[] {0, (byte) x, (byte) y, (byte) head[4]});
                    // Every border cell that is not a wall counts as an exit, doors included; room
                    // 0's only exit is its door at (6, 3).
                    if ((x == 0 || y == 0 || x == w - 1 || y == h - 1) && t != 1) exits.write(new byte[] {(byte) x, (byte) y});
                }
            for (String a : part[2].split(";")) {
                int[] v = g1WorldInts(a);
                // Grid positions in 24 px cells become 6 px units, shifted back by 13 and 37 px. x
                // 7 gives (168 - 13) / 6 = 25 and y 13 gives (312 - 37) / 6 = 45, since the
                // division truncates.
                int tx = (v[1] * 24 - 13) / 6, ty = (v[2] * 24 - 37) / 6;
                // Subtypes below 10 go to the res list as one code, four per subtype counting from
                // subtype 4, so subtype 5 with tag 1 gives 5. Note that trigger is written before
                // group here.
                if (v[0] < 10) res.write(new byte[] {(byte) ((v[0] - 4) * 4 + v[3]), (byte) tx, (byte) ty, (byte) v[5], (byte) v[4]});
                else ent.write(new byte[] {(byte) (v[0] - 10), (byte) tx, (byte) ty, (byte) v[3], (byte) v[4], (byte) v[5], 0});
                // Subtypes 16-19 and 21 with a group above 0 also mark a dot on the card at half
                // their grid position: room 0's "17 11 3 0 3 0" gives 3, 5, 1.
                if ((v[0] >= 16 && v[0] < 20 || v[0] == 21) && v[4] > 0) items.write(new byte[] {(byte) v[4], (byte) (v[1] / 2), (byte) (v[2] / 2)});
            }
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            DataOutputStream m = new DataOutputStream(file);
            // A room file holds its tiles row by row, then the doors, res and entity lists. Each
            // list comes after a short giving its size in bytes, not entries, so one door gives 4.
            m.write(tiles.toByteArray());
            for (ByteArrayOutputStream list : new ByteArrayOutputStream[] {doors, res, ent}) {
                m.writeShort(list.size());
                m.write(list.toByteArray());
            }
            write("/room" + r + ".bin", file.toByteArray());
            // Each table row holds width, height, switch flag and the byte length of what follows.
            // Room 0 has two item dots and one exit, so the length is 31 + 2 + 6 + 2 = 41.
            table.write(new byte[] {(byte) w, (byte) h, (byte) head[3], (byte) (card.length + 2 + items.size() + exits.size())});
            table.write(card);
            // These counts are in entries, not bytes: 6 item bytes give 2 and 2 exit bytes give 1.
            table.write(items.size() / 3);
            table.write(items.toByteArray());
            table.write(exits.size() / 2);
            table.write(exits.toByteArray());
        }
        // The room table becomes the last pack entry of world.bin.
        out.write(pack(table.toByteArray()));
        write("/world.bin", world.toByteArray());
    }

    // pack entries of placeholder frames, "WxH*count" each
    static byte[] g1WorldFrames(String list, int rgb) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (String s : list.split(" ")) {
            // The x and * become spaces, so "12x12*12" reads as 12, 12, 12. That makes one 144 x
            // 12 strip of 12 px frames, written as its own pack entry.
            int[] v = g1WorldInts(s.replaceAll("[x*]", " "));
            bytes.write(pack(png(v[0] * v[2], v[1], rgb, v[0])));
        }
        return bytes.toByteArray();
    }

    static int[] g1WorldInts(String s) {
        // Trims the text and splits it on runs of spaces. parseInt accepts the minus, so "-1"
        // becomes -1; any other text throws NumberFormatException.
        return java.util.Arrays.stream(s.trim().split(" +")).mapToInt(Integer::parseInt).toArray();
    }

    // the actor table (Actor's readTable(38)): per subtype a short length and its record: kind, width, height, layer, shadow
    // image, speed, health, hit power, child subtype, child lift, child distance | its animations (Actor.setFrame): sprite,
    // mode (0 loop, 1 once), hold, frames
    static byte[] g1WorldActors() throws IOException {
        // These are shared tails: form and item close the record and open the animations with a
        // bar, while enemy supplies the last three record numbers before its animations.
        String form = "|0 0 4 0|0 0 3 1 0|0 1 ", enemy = " 34 0 14|0 0 4 0|0 1 4 1|0 0 3 0 1|0 0 4 2|0 1 3 2 0";
        String item = " 0 -1 0 0 0 0 0 0|0 0 4 ", none = "4 0 0 0 -1 0 0 0 0 0 0", trigger = "8 0 0 0 -1 0 0 0 0 0 0";
        // shot gives five record numbers and the speed follows it; flight then adds the last five
        // numbers and three animations. For subtype 32, replace turns the frames "4 5" into "0 1".
        String shot = "10 10 10 1 -1 ", flight = " 0 1 0 0 0|0 0 2 4 5|0 1 2 2 3";
        // The entries run in subtype order, 38 in all, with entry i serving subtype i; none and
        // trigger fill the subtypes that have no record of their own.
        String[] actors = {
            "0 24 16 1 0 4 0 1 32 0 12" + form + "2 2 2", // 0 Blob: shoots
            "0 24 16 1 0 4 0 1 0 0 0" + form + "3 2 2|2 1 2 0 1|3 1 2 0 1", // 1 Spike: strikes
            "0 24 16 1 0 5 0 1 36 0 16" + form + "2 2 2", // 2 Wing: throws its wing
            "0 24 16 1 0 3 0 2 37 0 14" + form + "2 2 2", // 3 Rock: a trailing shot
            "2 40 40 1 1 4 4 1 33 10 24|0 0 4 0 1|0 1 6 2|0 0 4 0|0 1 2 1|0 1 3 0 1 2 3|0 1 3 3 2 1 0|0 0 4 0|0 1 4 0"
                    + "|0 1 6 1 2 1 2|0 0 4 2 3", // 4 boss
            "1 24 16 1 0 2 2 1" + enemy, "1 24 16 1 0 3 3 1" + enemy, "1 24 16 1 0 2 2 1" + enemy, "1 24 16 1 0 3 3 1" + enemy,
            "3 20 20 1 0 2 0 1 0 0 0|0 0 4 0", // 9 moving block
            "3 96 48 0 -1 0 0 1 0 0 0|0 0 4 0", // 10 laser
            none,
            "5 32 16 0 -1 0 0 0 0 0 0|0 0 4 0|0 1 2 1 2 1 2|0 0 4 2 3", // 12 start point and switch
            none,
            "5 32 32 1 -1 0 3 1 35 0 20|0 0 4 0|0 1 4 1|0 1 4 0 1|0 1 4 1 0|1 1 2 0", // 14 turret
            "6 16 16 0 -1 0 0 2 0 0 0|0 0 4 0|0 0 2 1 0", // 15 mine
            "7 16 16" + item + "0|0 1 3 1 0", "7 16 16" + item + "0|0 1 3 1 0", "7 16 16" + item + "0|0 1 3 1 0",
            "7 16 16" + item + "0|0 1 3 1 0", // 16-19 forms
            "7 12 12" + item + "0|0 1 3 1 0", "7 16 16" + item + "0|0 1 3 1 0", "7 16 16" + item + "2|0 1 3 3 2", // drop, gem, health
            none, trigger, trigger, trigger, trigger, trigger, trigger,
            "11 0 0 0 -1 0 0 0 0 0 0", "9 0 0 0 -1 0 0 0 0 0 0", // 30 spawner, 31 spot
            shot + "8" + flight.replace("4 5", "0 1"), shot + "6" + flight, shot + "6" + flight, shot + "5" + flight, // 32-35 shots
            "10 16 16 1 -1 8 0 2 0 0 0|1 0 2 0 1", "10 12 12 1 -1 6 0 2 0 0 0|0 0 2 6"}; // 36 Wing's wing, 37 Rock's shot
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (String a : actors) {
            ByteArrayOutputStream rec = new ByteArrayOutputStream();
            String[] parts = a.split("\\|");
            // Record numbers are written one byte each, keeping the low eight bits, so -1 is
            // stored as 0xFF.
            for (int v : g1WorldInts(parts[0])) rec.write(v);
            for (int i = 1; i < parts.length; i++) {
                int[] anim = g1WorldInts(parts[i]);
                // Each animation starts with its byte count, which includes that count byte: "0 0
                // 4 0" is written as 5, 0, 0, 4, 0.
                rec.write(anim.length + 1);
                for (int v : anim) rec.write(v);
            }
            // The record is preceded by its length as a big-endian short.
            out.writeShort(rec.size());
            out.write(rec.toByteArray());
        }
        return bytes.toByteArray();
    }

    // ---- game 2 ----

    static void game2() throws IOException {
        // Game 2 has a single font, plain white at size 10.
        write("/font-micro_9x12.cf", font("DejaVu Sans", Font.PLAIN, 10, 0xFFFFFF));
        write("/logo0.png", png(120, 60, 0x3060C0));
        write("/logo1.png", png(120, 60, 0xC03060));
        write("/title.png", png(200, 140, 0x2050A0));
        write("/title3.png", png(200, 140, 0x802020));
        write("/title5.png", png(200, 140, 0x205020));
        // music0 plays 60, 64, 67, 72 and music1 plays 61, 64, 68, 72.
        for (int i = 0; i < 2; i++) write("/music" + i + ".mid", midi(60 + i, 64, 67 + i, 72));
        // loadFonts: spinner, title bar tile, menu bullets, soft key icons
        write("/preload.bin", pack(png(4 * 60, 35, 0x4080C0, 60), png(16, 20, 0x304080), png(2 * 14, 14, 0xF0C040, 14),
                png(6 * 12, 12, 0xE0E0E0, 12)));
        // loadImages: cards, cursor, card frame, divider, tick, row tile, box corners, scroll arrows, header, fuel gauge,
        // its warning, fuel, money markers (below and above the sponsor goal), stars, charge bar and fill, "more" mark,
        // two unused
        write("/ui.bin", pack(png(12 * 25, 24, 0x60A0E0, 25), png(12, 12, 0xFFFF00),
                g2Rects(29, 34, 0, 0, 29, 1, 0xC0C0FF, 0, 33, 29, 1, 0xC0C0FF, 0, 0, 1, 34, 0xC0C0FF, 28, 0, 1, 34, 0xC0C0FF),
                png(25, 5, 0x8080C0), png(4, 5, 0x40FF40), png(8, 4, 0x303060), png(4 * 4, 4, 0xC0C0FF, 4),
                png(2 * 5, 4, 0xE0E0E0, 5), png(240, 14, 0x203060), png(8, 60, 0x404040), png(8, 60, 0xC02020),
                png(6, 58, 0xFF9020), png(7, 5, 0x40FF40), png(7, 5, 0xFFD020), png(4 * 12, 12, 0xFFE040, 12),
                png(64, 8, 0xE0E0E0), png(60, 4, 0xFF4020), png(10, 8, 0xFFFFFF), png(1, 1, 0), png(1, 1, 0)));
        // the flight: hero, flock, guardian (a frame per variant), bird, balloon; two clouds, the logo at the top of the
        // sky, the launch site (its ground at 143, 192)
        write("/flight.bin", pack(png(3 * 20, 28, 0xE0E0E0, 20), png(2 * 16, 12, 0x404040, 16), png(5 * 60, 20, 0x8040C0, 60),
                png(2 * 20, 14, 0x603020, 20), png(2 * 16, 20, 0xFF4080, 16), png(60, 24, 0xFFFFFF), png(40, 16, 0xF0F0F0),
                png(160, 60, 0xE0E0A0), g2Rects(286, 260, 0, 168, 286, 24, 0x2A6030, 0, 192, 286, 68, 0x6B4A2B,
                        128, 120, 30, 72, 0x909090)));
        // the zones: their groups' sprites (coins, fuel cans, stars) and a prop
        byte[] coins = png(2 * 12, 12, 0xFFD020, 12), cans = png(2 * 12, 16, 0x20C040, 12);
        // Zones 1 to 3 share the same coin and can bytes. Zone 0 has no cans, so its pack holds
        // two entries, and zone 4 gets its own pale coins.
        write("/zone0.bin", pack(coins, png(40, 20, 0x80A080)));
        write("/zone1.bin", pack(coins, cans, png(40, 20, 0xA0A0C0)));
        write("/zone2.bin", pack(coins, cans, png(40, 20, 0xC080C0)));
        write("/zone3.bin", pack(coins, cans, png(40, 20, 0x6060A0)));
        write("/zone4.bin", pack(png(2 * 12, 12, 0xFFFFC0, 12), cans, png(40, 20, 0xC0C0C0)));
        // Boards are bare PNGs despite the .bin name. Board i is 0x405070 + 0x201008 * i, so board
        // 4 is 0xC09090.
        for (int i = 0; i < 5; i++) write("/board" + i + ".bin", png(200, 67, 0x405070 + 0x201008 * i));
        // Game 2 uses the same language list as game 1, so its German texts also use the /de_
        // prefix.
        write("/langs.bin", strings("English", "Deutsch"));
        write("/locales.bin", strings("en", "de"));
        // Both sound entries keep a %s% token. The German call below has the same 38 menu entries
        // in the same order.
        g2Texts("/", new String[] {"Yes", "No", "Play", "How to play", "Back", "Options", "About", "Difficulty", "Exit",
                "Resume", "Sound: %s%", "Main menu", "Game", "Language", "Sound: %s%", "Story", "Credits", "Continue",
                "New game", "Change language", "Choose language", "Easy", "Normal", "Hard", "Expert", "Master", "Legend",
                "Insane", "Paused", "Play", "Exit", "New game", "Results", "Press any key", "Sky Flight", "Loading...",
                "on", "off"},
                new String[] {"Error", "A file could not be loaded.", "Sky Flight", "Version 1.0", "Day %day%", "Price: %n%",
                "Fully upgraded", "Money", "Goal", "Score", "Ships", "%n%%", "Do you really want to quit?",
                "Start a new game? The saved game will be lost.", "Day %day%\nSponsor goal: %alt%", "Get ready!",
                "Boost %n%: fire!", "Fire to launch!", "New best score!", "Sponsor goal reached!", "THE END\n\nThanks for flying!",
                "The clouds!", "The high sky!", "The stratosphere!", "Space!", "Fuel low!", "Crashed! A ship is lost.",
                "Smashed through!", "The top of the sky!", "Not enough money", "Bought!"},
                new String[] {"Sky Flight\nVersion %version%\n\nLaunch your ship each day, fly up through the five sky zones "
                        + "and earn 400000 for the town.",
                "Credits\n\nGame: the Sky Flight team\nArt: placeholders\nMusic: a short test tune\n\nThanks for playing!",
                "Each day starts on the launch site. A counter runs under the ship: press fire when it is high, the higher "
                        + "the faster the launch. Boosters add more counters.\n\nIn the air, hold up or fire to burn fuel and "
                        + "climb, left and right steer. Coins pay, fuel cans fill the tank, balloons lift you, birds and "
                        + "flocks slow you down. Below the top of each zone waits a guardian: a fast ship breaks through, a "
                        + "slow one crashes and is lost.\n\nEach metre climbed pays. After the flight buy upgrades in the "
                        + "shop, then fly the next day. Earn 400000 before the 40 days of the season are over or your "
                        + "ships are lost.\n\nBefore the launch up looks at the sky; in flight down looks around."},
                new String[] {"Engine", "More thrust while burning fuel", "Fuel tank", "More fuel for each flight", "Boosters",
                "One more charge counter", "Wings", "Steer faster left and right", "Armour", "Birds slow you down less",
                "Launcher", "A higher charge counter", "Magnet", "Take things from further away", "Hull",
                "Break through guardians slower", "Sponsor", "More money for each metre", "Extra ship", "One more ship",
                "Turbo", "Balloons lift you higher", "Next day", "Fly the next day"},
                new String[] {"Our little town has a dream: a ship that flies to the top of the sky.",
                "But dreams cost money. The town needs 400000 before the season ends.",
                "You are the pilot. Each day the ship is launched from the old field.",
                "The higher you fly, the more the sponsors pay.",
                "Up there wait birds, balloons, coins and strange guardians.",
                "Spend the money on upgrades and fly higher every day.", "Good luck, pilot! The first day begins.",
                "The season is over.", "The town gathers on the old field to hear the news.",
                "Every coin you earned is counted twice.", "The children draw your ship in the sky.",
                "Whatever the count, you flew higher than anyone before.", "The mayor shakes your hand.",
                "Maybe next season the ship reaches the stars."});
        // In German the upgrade texts are also written as name and description pairs, in the
        // English order.
        g2Texts("/de_", new String[] {"Ja", "Nein", "Spielen", "Anleitung", "Zurück", "Optionen", "Info", "Schwierigkeit",
                "Beenden", "Weiterspielen", "Ton: %s%", "Hauptmenü", "Spielstand", "Sprache", "Ton: %s%", "Geschichte",
                "Mitwirkende", "Fortsetzen", "Neues Spiel", "Sprache wechseln", "Sprache wählen", "Leicht", "Normal",
                "Schwer", "Experte", "Meister", "Legende", "Wahnsinn", "Pause", "Spielen", "Beenden", "Neues Spiel",
                "Ergebnis", "Taste drücken", "Sky Flight", "Laden...", "an", "aus"},
                new String[] {"Fehler", "Eine Datei fehlt.", "Sky Flight", "Version 1.0", "Tag %day%", "Preis: %n%",
                "Voll ausgebaut", "Geld", "Ziel", "Punkte", "Schiffe", "%n%%", "Wirklich beenden?",
                "Neues Spiel beginnen? Der Spielstand geht verloren.", "Tag %day%\nZiel des Sponsors: %alt%",
                "Mach dich bereit!", "Schub %n%: Feuer!", "Feuer zum Start!", "Neuer Punkterekord!", "Sponsorziel erreicht!",
                "ENDE\n\nDanke fürs Fliegen!", "Die Wolken!", "Der hohe Himmel!", "Die Stratosphäre!", "Der Weltraum!",
                "Wenig Treibstoff!", "Absturz! Ein Schiff ist verloren.", "Durchgebrochen!", "Der Gipfel des Himmels!",
                "Zu wenig Geld", "Gekauft!"},
                new String[] {"Sky Flight\nVersion %version%\n\nStarte jeden Tag dein Schiff, flieg durch die fünf Zonen des "
                        + "Himmels und verdiene 400000 für die Stadt.",
                "Mitwirkende\n\nSpiel: das Sky-Flight-Team\nGrafik: Platzhalter\nMusik: eine kurze Testmelodie\n\nDanke fürs Spielen!",
                "Jeder Tag beginnt am Startplatz. Unter dem Schiff läuft ein Zähler: drück Feuer, wenn er hoch steht, je höher "
                        + "desto schneller der Start. Booster geben weitere Zähler.\n\nIn der Luft hältst du oben oder Feuer, "
                        + "um Treibstoff zu verbrennen und zu steigen, links und rechts lenken. Münzen zahlen, Kanister füllen "
                        + "den Tank, Ballons heben dich, Vögel und Schwärme bremsen dich. Unter dem Ende jeder Zone wartet ein "
                        + "Wächter: ein schnelles Schiff bricht durch, ein langsames stürzt ab und ist verloren.\n\nJeder "
                        + "Meter bringt Geld. Nach dem Flug kaufst du im Laden Verbesserungen und fliegst den nächsten Tag. "
                        + "Verdiene 400000, bevor die 40 Tage der Saison um sind oder deine Schiffe verloren sind.\n\nVor dem "
                        + "Start zeigt oben den Himmel, im Flug schaut unten umher."},
                new String[] {"Triebwerk", "Mehr Schub beim Brennen", "Tank", "Mehr Treibstoff je Flug", "Booster",
                "Ein Zähler mehr beim Start", "Flügel", "Schneller lenken", "Panzer", "Vögel bremsen weniger", "Startrampe",
                "Ein höherer Startzähler", "Magnet", "Dinge von weiter her holen", "Rumpf", "Langsamer durch Wächter brechen",
                "Sponsor", "Mehr Geld je Meter", "Extraschiff", "Ein Schiff mehr", "Turbo", "Ballons heben dich höher",
                "Nächster Tag", "Den nächsten Tag fliegen"},
                new String[] {"Unsere kleine Stadt hat einen Traum: ein Schiff, das bis zum Gipfel des Himmels fliegt.",
                "Aber Träume kosten Geld. Die Stadt braucht 400000, bevor die Saison endet.",
                "Du bist der Pilot. Jeden Tag startet das Schiff vom alten Feld.",
                "Je höher du fliegst, desto mehr zahlen die Sponsoren.",
                "Dort oben warten Vögel, Ballons, Münzen und seltsame Wächter.",
                "Gib das Geld für Verbesserungen aus und flieg jeden Tag höher.", "Viel Glück, Pilot! Der erste Tag beginnt.",
                "Die Saison ist vorbei.", "Die Stadt trifft sich auf dem alten Feld, um die Nachricht zu hören.",
                "Jede Münze, die du verdient hast, wird zweimal gezählt.", "Die Kinder malen dein Schiff am Himmel.",
                "Wie die Zählung auch ausgeht, du bist höher geflogen als alle vor dir.", "Der Bürgermeister gibt dir die Hand.",
                "Vielleicht erreicht das Schiff nächste Saison die Sterne."});
    }

    // the string files of one language: menu, misc, help, upgrade and story texts
    static void g2Texts(String prefix, String[] menu, String[] misc, String[] help, String[] upgrades, String[] story)
            throws IOException {
        // Five files per language; in place of game 1's dialogue file there are upgrades.bin and
        // story.bin.
        write(prefix + "menu.bin", strings(menu));
        write(prefix + "misc.bin", strings(misc));
        write(prefix + "help.bin", strings(help));
        // upgrades.bin alternates a name and its description: 24 strings making 12 pairs, ending
        // with the next day.
        write(prefix + "upgrades.bin", strings(upgrades));
        write(prefix + "story.bin", strings(story));
    }

    // w x h, transparent but for filled rectangles: quintuples of x, y, width, height, colour
    static byte[] g2Rects(int w, int h, int... rects) throws IOException {
        // A new ARGB image starts fully transparent, so only the rectangles show; Color(int)
        // ignores alpha, so each rectangle is opaque.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // rects must hold whole quintuples, because a partial one at the end reads past the array
        // and throws. The card frame in ui.bin, for one, is 29 x 34 with four one-pixel edges.
        for (int i = 0; i < rects.length; i += 5) {
            g.setColor(new Color(rects[i + 4]));
            g.fillRect(rects[i], rects[i + 1], rects[i + 2], rects[i + 3]);
        }
        g.dispose();
        return encode(image);
    }

    // ---- shared ----

    static void write(String name, byte[] data) throws IOException {
        // dir plus a name that starts with / gives the path, for example
        // src/main/resources/game2/zone0.bin.
        File f = new File(dir + name);
        // Creates any missing folders, including dir itself on a first run.
        f.getParentFile().mkdirs();
        // An existing file is replaced; try-with-resources closes the stream even when the write
        // fails.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    static byte[] encode(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO chooses its PNG writer; the bytes stay in memory for pack() or write().
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // a flat placeholder of w x h; frames of fw wide get alternating shades so that they tell apart
    static byte[] png(int w, int h, int rgb) throws IOException {
        // A single stripe as wide as the image gives one flat colour.
        return png(w, h, rgb, w);
    }

    static byte[] png(int w, int h, int rgb, int fw) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // Stripes fw pixels wide alternate rgb and rgb XOR 0x303030: for png(4 * 96, 98, 0x80C080,
        // 96), frames 0 and 2 are 0x80C080 and frames 1 and 3 are 0xB0F0B0. fw must be positive or
        // the loop never ends.
        for (int x = 0; x < w; x += fw) {
            g.setColor(new Color(x / fw % 2 == 0 ? rgb : rgb ^ 0x303030));
            // A last stripe wider than the space left is clipped at the image edge.
            g.fillRect(x, 0, fw, h);
        }
        g.dispose();
        return encode(image);
    }

    // a PNG with a palette (PLTE chunk), flat colour
    static byte[] indexedPng(int w, int h, int rgb) throws IOException {
        // A two-entry palette at 1 bit per pixel: entry 0 is rgb, and entry 1 stays black because
        // the arrays' second bytes are 0.
        byte[] r = {(byte) (rgb >> 16), 0}, gr = {(byte) (rgb >> 8), 0}, b = {(byte) rgb, 0};
        // The pixels of a new indexed image are all index 0, so the whole image shows rgb.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(1, 2, r, gr, b));
        return encode(image);
    }

    // .cf font: line height, glyph depth (descent), first char, count, widths, then the glyphs in one row as PNG
    static byte[] font(String family, int style, int size, int rgb) throws IOException {
        Font f = new Font(family, style, size);
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics fm = probe.createGraphics().getFontMetrics(f);
        // Character codes 32 to 255, 224 in all, which still fits the count byte.
        int first = 32, count = 256 - 32;
        int[] widths = new int[count];
        int total = 0;
        // A character the font cannot show gets width 0 and takes no room in the strip; total
        // becomes the strip's width.
        for (int i = 0; i < count; i++) total += widths[i] = f.canDisplay(first + i) ? fm.charWidth(first + i) : 0;
        // The byte called depth holds ascent plus descent, the full glyph height, and the line
        // height is one more than that.
        int depth = fm.getAscent() + fm.getDescent();
        int height = depth + 1;
        BufferedImage image = new BufferedImage(total, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // With antialiasing off, every pixel is either the colour or transparent.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(f);
        g.setColor(new Color(rgb));
        // x advances by each width after drawing, so glyph i starts at the sum of the widths
        // before it, with its baseline at the ascent.
        for (int i = 0, x = 0; i < count; x += widths[i++]) {
            if (widths[i] > 0) g.drawString(String.valueOf((char) (first + i)), x, fm.getAscent());
        }
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Each header value is written as a single byte, followed by the 224 width bytes and then
        // the PNG.
        out.writeByte(height);
        out.writeByte(depth);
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
        // A short count comes first, then each string through writeUTF as a two-byte length plus
        // modified UTF-8, so ü takes two bytes. A string of more than 65535 encoded bytes throws
        // UTFDataFormatException.
        out.writeShort(texts.length);
        for (String t : texts) out.writeUTF(t);
        return bytes.toByteArray();
    }

    // a pack: entries of an int length and their bytes, in the order they are read
    static byte[] pack(byte[]... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (byte[] e : entries) {
            // Each entry gets a big-endian int length, in argument order; nothing records how many
            // entries there are.
            out.writeInt(e.length);
            out.write(e);
        }
        return bytes.toByteArray();
    }

    // a short MIDI tune: one track of a few notes
    static byte[] midi(int... notes) throws IOException {
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        for (int n : notes) {
            // For each note: delta 0, note on at velocity 80, delta 96, then note off. The notes
            // play one after another, 96 ticks each.
            track.write(new byte[] {0, (byte) 0x90, (byte) n, 80, 96, (byte) 0x80, (byte) n, 0});
        }
        // The end-of-track meta event, which must close a track chunk.
        track.write(new byte[] {0, (byte) 0xFF, 0x2F, 0});
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("MThd");
        out.writeInt(6);
        // Format 0 with one track at 96 ticks per quarter note, so each note lasts one quarter.
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(96);
        out.writeBytes("MTrk");
        // The track length in bytes is 8 per note plus 4, so four notes give 36.
        out.writeInt(track.size());
        out.write(track.toByteArray());
        return bytes.toByteArray();
    }
}
