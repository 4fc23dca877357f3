package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The training lessons and their videos. GET signal/education/{lang}/all lists the published
 * lessons of a language for a device (page, size); every lesson's video is the clip in
 * {@link #VIDEO}, an MP4 built here (one 16x16 grey H.264 frame shown for a second), and its
 * poster a PNG in the colour of its category. Publishing a lesson moves the update check's
 * education-last-version.
 */
public class EducationEndpoints {

    public static final String BASE = BackendServer.SIGNAL + "education/";
    public static final String MEDIA = BASE + "media/";
    /** The language codes of the app's Language enum ("ge" is Georgian). */
    static final List<String> LANGUAGES = Arrays.asList("ar", "fr", "ge", "ru", "en", "fa");
    /** The colours of categories 1..8 (the app's education_colors). */
    static final int[] COLORS = {0x1565C0, 0x2E7D32, 0x6A1B9A, 0xC62828, 0xEF6C00, 0x00838F, 0x546E7A, 0x4E342E};

    /** One lesson in one language. status is a PostStatus name, device a Device name. */
    public static class Lesson {
        public final long id;
        public final String language;
        public final int category;
        public final int session;
        public final String title;
        public final String content;
        public volatile String status = "publish";
        public volatile String device = "all";
        public final long published;

        public Lesson(long id, String language, int category, int session, String title, String content) {
            this.id = id;
            this.language = language;
            this.category = category;
            this.session = session;
            this.title = title;
            this.content = content;
            this.published = System.currentTimeMillis();
        }
    }

    public final List<Lesson> lessons = new CopyOnWriteArrayList<>();
    public static final byte[] VIDEO = Mp4.clip();
    private final Map<Integer, byte[]> posters = new ConcurrentHashMap<>();
    private BackendServer server;

    public EducationEndpoints() {
        lessons.add(new Lesson(1, "en", 8, 1, "Welcome to the app", "Where the signals, the calendar and the tools are."));
        lessons.add(new Lesson(2, "en", 6, 1, "Reading a signal", "Entry, stop loss and the three targets of a signal."));
        lessons.add(new Lesson(3, "en", 1, 1, "What is Forex?", "Currencies are traded in pairs; the first is bought, the second sold."));
        lessons.add(new Lesson(4, "en", 1, 2, "Pips and lots", "A pip is the smallest usual move of a price; a lot is 100,000 units."));
        lessons.add(new Lesson(5, "en", 2, 1, "Support and resistance", "Prices often turn where they turned before."));
        lessons.add(new Lesson(6, "en", 7, 1, "Webinar archive", "Recorded sessions."));
        Lesson draft = new Lesson(7, "en", 2, 2, "Chart patterns", "Not finished.");
        draft.status = "draft";
        lessons.add(draft);
        Lesson ios = new Lesson(8, "en", 5, 1, "Risk on the iPhone widget", "For the iOS app only.");
        ios.device = "ios";
        lessons.add(ios);
        lessons.add(new Lesson(11, "fa", 8, 1, "به برنامه خوش آمدید", "سیگنال‌ها، تقویم و ابزارها کجا هستند."));
        lessons.add(new Lesson(12, "fa", 1, 1, "فارکس چیست؟", "ارزها به صورت جفت معامله می‌شوند."));
        lessons.add(new Lesson(21, "ar", 6, 1, "قراءة الإشارة", "الدخول ووقف الخسارة والأهداف الثلاثة."));
        lessons.add(new Lesson(22, "ar", 1, 1, "ما هو الفوركس؟", "تتداول العملات في أزواج."));
        lessons.add(new Lesson(31, "ge", 8, 1, "მოგესალმებით", "სად არის სიგნალები და ინსტრუმენტები."));
        lessons.add(new Lesson(32, "ge", 6, 1, "სიგნალის კითხვა", "შესვლა, ზარალის შეზღუდვა და სამი მიზანი."));
        lessons.add(new Lesson(33, "ge", 1, 1, "რა არის ფორექსი?", "ვალუტებით ვაჭრობა წყვილებში ხდება."));
    }

    /** Adds a lesson; the content has changed, so the update check reports a later education version. */
    public synchronized Lesson publish(Lesson lesson) {
        lessons.add(lesson);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long last;
        try {
            last = format.parse(server.config.educationLastVersion).getTime();
        } catch (java.text.ParseException e) {
            last = 0;
        }
        server.config.educationLastVersion = format.format(new Date(Math.max(System.currentTimeMillis(), last + 1000)));
        return lesson;
    }

    void register(BackendServer server) {
        this.server = server;
        server.route(BASE, this::serve);
    }

    private BackendServer.Reply serve(BackendServer.Call call) throws IOException {
        String rest = call.path.substring(BASE.length());
        if (rest.startsWith("media/")) {
            return media(call, rest.substring("media/".length()));
        }
        String[] parts = rest.split("/");
        if (parts.length != 2 || !parts[1].equals("all")) {
            return BackendServer.Reply.text(404, "not found");
        }
        if (!LANGUAGES.contains(parts[0])) {
            return BackendServer.Reply.text(404, "unknown language " + parts[0]);
        }
        int page, size;
        try {
            page = Integer.parseInt(call.params.getOrDefault("page", "1"));
            size = Integer.parseInt(call.params.getOrDefault("size", "20"));
        } catch (NumberFormatException e) {
            return BackendServer.Reply.text(400, "bad page or size");
        }
        if (page < 1 || size < 1) {
            return BackendServer.Reply.text(400, "bad page or size");
        }
        String device = call.params.get("device");
        String host = "http://" + call.header("Host");
        List<Lesson> found = new ArrayList<>();
        for (Lesson lesson : lessons) {
            if (lesson.language.equals(parts[0]) && lesson.status.equals("publish")
                    && (device == null || lesson.device.equals("all") || lesson.device.equals(device))) {
                found.add(lesson);
            }
        }
        found.sort(Comparator.comparingInt((Lesson l) -> l.category).thenComparingInt(l -> l.session).thenComparingLong(l -> l.id));
        List<Map<String, Object>> reply = new ArrayList<>();
        for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
            reply.add(json(found.get(i), host));
        }
        return BackendServer.Reply.json(200, reply);
    }

    /** A lesson under the names of the app's template Education and Video. */
    private static Map<String, Object> json(Lesson lesson, String host) {
        Map<String, Object> video = new LinkedHashMap<>();
        video.put("id", lesson.id);
        video.put("url", host + MEDIA + "lesson-" + lesson.id + ".mp4");
        video.put("thumbnail", host + MEDIA + "poster-" + lesson.category + ".png");
        video.put("poster", host + MEDIA + "poster-" + lesson.category + ".png");
        video.put("duration", "00:01");
        video.put("fileFormat", "mp4");
        video.put("resolution", "16x16");
        video.put("size", String.valueOf(VIDEO.length));
        video.put("uploadDate", lesson.published);
        Map<String, Object> education = new LinkedHashMap<>();
        education.put("id", lesson.id);
        education.put("category", lesson.category);
        education.put("sessionNumber", lesson.session);
        education.put("title", lesson.title);
        education.put("content", lesson.content);
        education.put("language", lesson.language);
        education.put("status", lesson.status);
        education.put("device", lesson.device);
        education.put("datePublished", lesson.published);
        education.put("dateModified", lesson.published);
        education.put("slug", "lesson-" + lesson.id);
        education.put("video", video);
        return education;
    }

    /** The lesson clip (lesson-{id}.mp4, honouring a Range header) and the category posters (poster-{n}.png). */
    private BackendServer.Reply media(BackendServer.Call call, String name) throws IOException {
        if (name.matches("lesson-\\d+\\.mp4")) {
            long id = Long.parseLong(name.substring(7, name.length() - 4));
            if (lessons.stream().noneMatch(l -> l.id == id)) {
                return BackendServer.Reply.text(404, "no such lesson");
            }
            return clip(call);
        }
        if (name.matches("poster-[1-8]\\.png")) {
            int category = name.charAt(7) - '0';
            return new BackendServer.Reply(200, "image/png", posters.computeIfAbsent(category, c -> BackendServer.picture(64, 36, COLORS[c - 1], "png")));
        }
        return BackendServer.Reply.text(404, "not found");
    }

    /** The clip, honouring a Range header. */
    static BackendServer.Reply clip(BackendServer.Call call) {
        String range = call.header("Range");
        if (range == null || !range.matches("bytes=\\d+-\\d*")) {
            return new BackendServer.Reply(200, "video/mp4", VIDEO);
        }
        int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        String end = range.substring(range.indexOf('-') + 1);
        int to = end.isEmpty() ? VIDEO.length - 1 : Math.min(Integer.parseInt(end), VIDEO.length - 1);
        if (from >= VIDEO.length || from > to) {
            call.exchange.getResponseHeaders().set("Content-Range", "bytes */" + VIDEO.length);
            return new BackendServer.Reply(416, "video/mp4", new byte[0]);
        }
        call.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + VIDEO.length);
        return new BackendServer.Reply(206, "video/mp4", Arrays.copyOfRange(VIDEO, from, to + 1));
    }

    /** Writes the lesson clip: an MP4 (ftyp, moov, mdat) with one H.264 track of one I_PCM frame. */
    static final class Mp4 {

        /** H.264 bits, with exp-Golomb codes and the emulation prevention of NAL units. */
        static final class Bits {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            int current, count;

            Bits u(int n, int value) {
                for (int i = n - 1; i >= 0; i--) {
                    current = (current << 1) | ((value >> i) & 1);
                    if (++count == 8) {
                        out.write(current);
                        current = count = 0;
                    }
                }
                return this;
            }

            Bits ue(int value) {
                int bits = 32 - Integer.numberOfLeadingZeros(value + 1);
                return u(bits - 1, 0).u(bits, value + 1);
            }

            Bits se(int value) {
                return ue(value <= 0 ? -2 * value : 2 * value - 1);
            }

            Bits align() {
                while (count != 0) u(1, 0);
                return this;
            }

            /** rbsp_trailing_bits, then the NAL unit with its header byte and emulation prevention. */
            byte[] nal(int header) {
                u(1, 1).align();
                byte[] rbsp = out.toByteArray();
                ByteArrayOutputStream nal = new ByteArrayOutputStream();
                nal.write(header);
                int zeros = 0;
                for (byte b : rbsp) {
                    if (zeros == 2 && (b & 0xFF) <= 3) {
                        nal.write(3);
                        zeros = 0;
                    }
                    nal.write(b);
                    zeros = b == 0 ? zeros + 1 : 0;
                }
                return nal.toByteArray();
            }
        }

        static byte[] clip() {
            // Baseline profile, level 1.0, one 16x16 macroblock, frame_num of 4 bits, POC type 2.
            byte[] sps = new Bits().u(8, 66).u(8, 0xC0).u(8, 10).ue(0).ue(0).ue(2).ue(1).u(1, 0)
                    .ue(0).ue(0).u(1, 1).u(1, 1).u(1, 0).u(1, 0).nal(0x67);
            byte[] pps = new Bits().ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0)
                    .se(0).se(0).se(0).u(1, 0).u(1, 0).u(1, 0).nal(0x68);
            // IDR slice of type I: header, then the macroblock as I_PCM (mb_type 25) with grey samples.
            Bits slice = new Bits().ue(0).ue(7).ue(0).u(4, 0).ue(0).u(1, 0).u(1, 0).se(0).ue(25).align();
            for (int i = 0; i < 256 + 128; i++) slice.u(8, 128);
            byte[] idr = slice.nal(0x65);
            byte[] sample = new Box(null).i32(idr.length).bytes(idr).data();

            byte[] ftyp = new Box("ftyp").str("isom").i32(0x200).str("isomiso2avc1mp41").done();
            byte[] moov = moov(sps, pps, sample.length, 0);
            moov = moov(sps, pps, sample.length, ftyp.length + moov.length + 8);
            return new Box(null).bytes(ftyp).bytes(moov).bytes(new Box("mdat").bytes(sample).done()).data();
        }

        static byte[] moov(byte[] sps, byte[] pps, int sampleSize, int sampleOffset) {
            int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
            Box mvhd = new Box("mvhd").i32(0).i32(0).i32(0).i32(1000).i32(1000).i32(0x10000).i16(0x100).zeros(10);
            for (int m : matrix) mvhd.i32(m);
            mvhd.zeros(24).i32(2);
            Box tkhd = new Box("tkhd").i32(3).i32(0).i32(0).i32(1).i32(0).i32(1000).zeros(8).i16(0).i16(0).i16(0).i16(0);
            for (int m : matrix) tkhd.i32(m);
            tkhd.i32(16 << 16).i32(16 << 16);
            byte[] avcC = new Box("avcC").i8(1).i8(sps[1]).i8(sps[2]).i8(sps[3]).i8(0xFF).i8(0xE1)
                    .i16(sps.length).bytes(sps).i8(1).i16(pps.length).bytes(pps).done();
            byte[] avc1 = new Box("avc1").zeros(6).i16(1).zeros(16).i16(16).i16(16).i32(0x480000).i32(0x480000)
                    .i32(0).i16(1).zeros(32).i16(0x18).i16(0xFFFF).bytes(avcC).done();
            byte[] stbl = new Box("stbl")
                    .bytes(new Box("stsd").i32(0).i32(1).bytes(avc1).done())
                    .bytes(new Box("stts").i32(0).i32(1).i32(1).i32(1000).done())
                    .bytes(new Box("stss").i32(0).i32(1).i32(1).done())
                    .bytes(new Box("stsc").i32(0).i32(1).i32(1).i32(1).i32(1).done())
                    .bytes(new Box("stsz").i32(0).i32(0).i32(1).i32(sampleSize).done())
                    .bytes(new Box("stco").i32(0).i32(1).i32(sampleOffset).done()).done();
            byte[] minf = new Box("minf")
                    .bytes(new Box("vmhd").i32(1).zeros(8).done())
                    .bytes(new Box("dinf").bytes(new Box("dref").i32(0).i32(1).bytes(new Box("url ").i32(1).done()).done()).done())
                    .bytes(stbl).done();
            byte[] mdia = new Box("mdia")
                    .bytes(new Box("mdhd").i32(0).i32(0).i32(0).i32(1000).i32(1000).i16(0x55C4).i16(0).done())
                    .bytes(new Box("hdlr").i32(0).i32(0).str("vide").zeros(12).str("Lesson\0").done())
                    .bytes(minf).done();
            byte[] trak = new Box("trak").bytes(tkhd.done()).bytes(mdia).done();
            return new Box("moov").bytes(mvhd.done()).bytes(trak).done();
        }

        /** An MP4 box: big-endian fields after its size and type. */
        static final class Box {
            final String type;
            final ByteArrayOutputStream body = new ByteArrayOutputStream();

            Box(String type) {
                this.type = type;
            }

            Box i8(int v) {
                body.write(v);
                return this;
            }

            Box i16(int v) {
                return i8(v >> 8).i8(v);
            }

            Box i32(int v) {
                return i16(v >> 16).i16(v);
            }

            Box zeros(int n) {
                return bytes(new byte[n]);
            }

            Box str(String s) {
                return bytes(s.getBytes(StandardCharsets.ISO_8859_1));
            }

            Box bytes(byte[] b) {
                body.write(b, 0, b.length);
                return this;
            }

            byte[] data() {
                return body.toByteArray();
            }

            byte[] done() {
                return new Box(null).i32(body.size() + 8).str(type).bytes(data()).data();
            }
        }
    }
}
