// Replacement for the Townpal sync server (config.serverUrl + "/servlet/Mobile"),
// which can't be had. It speaks the binary protocol of MobileSyncTask: one POST
// of queued requests, answered with typed responses, written and read exactly as
// the client's classes read and write them. Its state lives in memory: users,
// devices, check-ins, messages, blocks, link-up codes and uploaded venues and
// reviews; the venue store starts from the plain data file stubs/venues.txt.
// Guide authentication (request 1) is a licence request: it is always refused,
// with an empty code that no guide accepts.
// Run: java -cp target/classes stubs.SyncServer [port] [venues file]  (8089, stubs/venues.txt)
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SyncServer {
    static final int MAX_RESULTS = 10;
    static final long CODE_LIFETIME = 24 * 3600 * 1000L;

    static class User {
        int id;
        String first, last, email;
        int gender;
        long lastPoll;
        Venue checkedIn;
        long checkinTime, lastSeen;
        Set<Integer> blocked = new HashSet<>();
        Set<Integer> linked = new HashSet<>();
        List<Message> inbox = new ArrayList<>();

        String name() {
            return first + " " + last;
        }
    }

    static class Message {
        int id, senderId, kind, venueId;
        String senderName, recipients, body, venueName;
        int[] to;
        long date;
        boolean delivered, read; // read: as the sending phone marked it
    }

    static class Review {
        int id, venueId, rating;
        String title, body, author;
    }

    static class Venue {
        int id, city, bucket, area, score, votes;
        String title, address, phone, web, open, description;
        List<Review> reviews = new ArrayList<>();
    }

    static class Code {
        int userId;
        long expires;
    }

    final Map<Integer, User> users = new HashMap<>();
    final Map<String, Integer> devices = new HashMap<>();
    final Map<Integer, Venue> venues = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    int nextUserId = 100, nextMessageId = 1, nextVenueId = 90000, nextReviewId = 90000; // past the jar's ids

    /** A protocol error: the reply is this negative count and its payload. */
    static class Refusal extends Exception {
        final int code;
        final byte subCode;

        Refusal(int code, int subCode, String message) {
            super(message);
            this.code = code;
            this.subCode = (byte) subCode;
        }
    }

    public SyncServer(String venueFile) throws IOException {
        // city|bucket|area|id|title|address|phone|web|open|description
        for (String line : Files.readAllLines(Paths.get(venueFile), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#"))
                continue;
            String[] f = line.split("\\|", -1);
            Venue v = new Venue();
            v.city = Integer.parseInt(f[0]);
            v.bucket = Integer.parseInt(f[1]);
            v.area = Integer.parseInt(f[2]);
            v.id = Integer.parseInt(f[3]);
            v.title = f[4];
            v.address = f[5];
            v.phone = f[6];
            v.web = f[7];
            v.open = f[8];
            v.description = f[9];
            venues.put(v.id, v);
        }
    }

    public static HttpServer start(int port, String venueFile) throws IOException {
        SyncServer sync = new SyncServer(venueFile);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/servlet/Mobile", sync::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? args[1] : "stubs/venues.txt");
        System.out.println("Townpal sync replacement listening");
    }

    void handle(HttpExchange ex) throws IOException {
        byte[] reply;
        try {
            reply = answer(new DataInputStream(ex.getRequestBody()));
        } catch (Refusal r) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(r.code);
            if (r.code == -4)
                out.writeByte(r.subCode);
            if (r.code == -6)
                out.writeUTF(r.getMessage());
            reply = bytes.toByteArray();
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    synchronized byte[] answer(DataInputStream in) throws IOException, Refusal {
        in.readUTF(); // jar id
        String device = in.readUTF();
        long now = System.currentTimeMillis();
        in.readLong(); // phone time
        in.readLong(); // trial start
        in.readLong(); // trial end
        in.readLong(); // last sync
        int mateId = in.readInt();
        in.readBoolean(); // verbose
        int n = in.readInt();
        User user = users.get(mateId > 0 ? mateId : devices.getOrDefault(device, -1));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int[] count = {0};
        for (int i = 0; i < n; i++) {
            byte code = in.readByte();
            if (code == 12) {
                user = register(in, device);
                out.writeByte(9);
                out.writeInt(user.id);
                count[0]++;
            } else {
                request(code, in, user, now, out, count);
            }
        }
        in.readByte(); // 0 terminator
        if (user != null)
            user.lastSeen = now;

        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        DataOutputStream reply = new DataOutputStream(whole);
        reply.writeInt(count[0]);
        reply.write(bytes.toByteArray());
        reply.writeByte(1);
        return whole.toByteArray();
    }

    User register(DataInputStream in, String device) throws IOException, Refusal {
        User u = new User();
        u.first = in.readUTF();
        u.last = in.readUTF();
        u.gender = in.readInt();
        u.email = in.readUTF();
        if (!u.email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new Refusal(-4, -19, "invalid email");
        for (User other : users.values())
            if (other.email.equalsIgnoreCase(u.email))
                throw new Refusal(-4, -20, "email in use");
        u.id = nextUserId++;
        users.put(u.id, u);
        devices.put(device, u.id);
        return u;
    }

    void request(byte code, DataInputStream in, User user, long now, DataOutputStream out, int[] count)
            throws IOException, Refusal {
        switch (code) {
            case 1: // guide authentication: a licence request, always refused
                in.readInt();
                out.writeByte(4);
                out.writeUTF(user == null ? "unregistered" : String.format("user%06d", user.id));
                out.writeUTF("");
                count[0]++;
                return;
            case 2: {
                Venue v = venue(in.readInt());
                requireUser(user).checkedIn = v;
                user.checkinTime = now;
                return;
            }
            case 3:
                in.readInt();
                requireUser(user).checkedIn = null;
                return;
            case 4:
                poll(requireUser(user), now, out, count);
                return;
            case 5:
                writeMate(out, requireUser(user), requireMate(in.readInt()));
                count[0]++;
                return;
            case 6: {
                int id = in.readInt();
                in.readInt(); // its category
                Venue v = venues.get(id);
                if (v == null)
                    throw new Refusal(-6, 0, "Sorry, this venue could not be found.");
                writeVenue(out, v);
                count[0]++;
                return;
            }
            case 7: {
                in.readInt(); // the user
                int bucket = in.readInt();
                Set<Integer> held = new HashSet<>();
                for (int i = in.readInt(); i > 0; i--)
                    held.add(in.readInt());
                int city = -1;
                for (Integer id : held)
                    if (venues.containsKey(id))
                        city = venues.get(id).city;
                if (city == -1 && user != null && user.checkedIn != null)
                    city = user.checkedIn.city;
                List<Venue> missing = new ArrayList<>();
                for (Venue v : venues.values())
                    if (v.bucket == bucket && (city == -1 || v.city == city) && !held.contains(v.id))
                        missing.add(v);
                out.writeByte(12);
                out.writeInt(missing.size());
                out.writeInt(bucket);
                count[0]++;
                for (Venue v : missing) {
                    writeVenue(out, v);
                    count[0]++;
                }
                return;
            }
            case 8: {
                Review r = new Review();
                in.readInt(); // the phone's review id
                r.venueId = in.readInt();
                r.rating = in.readInt();
                r.title = in.readUTF();
                r.body = in.readUTF();
                r.author = in.readUTF();
                if (r.title.isEmpty() && user != null)
                    r.title = user.name(); // the phone shows it as the reviewer
                r.id = nextReviewId++;
                if (venues.containsKey(r.venueId)) {
                    Venue v = venues.get(r.venueId);
                    v.reviews.add(r);
                    v.score = (v.score * v.votes + r.rating) / (v.votes + 1);
                    v.votes++;
                }
                out.writeByte(14);
                out.writeInt(r.id);
                count[0]++;
                return;
            }
            case 9: {
                Venue v = readVenue(in);
                v.id = nextVenueId++;
                venues.put(v.id, v);
                out.writeByte(15);
                out.writeInt(v.id);
                out.writeUTF(v.title);
                out.writeUTF(v.description);
                count[0]++;
                return;
            }
            case 10: {
                in.readInt(); // the newest message the phone holds
                List<Message> old = new ArrayList<>();
                for (Message m : requireUser(user).inbox)
                    if (m.delivered)
                        old.add(m);
                writeMessages(out, 0, old, true);
                count[0]++;
                return;
            }
            case 11: {
                int id = in.readInt();
                requireUser(user).inbox.removeIf(m -> m.id == id);
                return;
            }
            case 13:
                send(requireUser(user), in, now);
                return;
            case 14: {
                User mate = requireMate(in.readInt());
                boolean unblock = in.readInt() == 4;
                if (unblock)
                    requireUser(user).blocked.remove(mate.id);
                else
                    requireUser(user).blocked.add(mate.id);
                writeMate(out, user, mate);
                count[0]++;
                return;
            }
            case 15: {
                String c;
                do {
                    c = String.format("%05d", random.nextInt(100000)); // AuthCodeForm takes 5 digits
                } while (codes.containsKey(c));
                Code entry = new Code();
                entry.userId = requireUser(user).id;
                entry.expires = now + CODE_LIFETIME;
                codes.put(c, entry);
                out.writeByte(6);
                out.writeUTF(c);
                count[0]++;
                return;
            }
            case 16: {
                Code entry = codes.remove(in.readUTF().trim());
                if (entry == null || entry.expires < now || !users.containsKey(entry.userId))
                    throw new Refusal(-5, 0, "unknown or expired code");
                User mate = users.get(entry.userId);
                requireUser(user).linked.add(mate.id);
                mate.linked.add(user.id);
                writeMate(out, user, mate);
                count[0]++;
                return;
            }
            case 17:
            case 18: {
                in.readInt(); // the user
                String name = in.readUTF();
                List<Venue> found = new ArrayList<>();
                for (Venue v : venues.values())
                    if (!name.trim().isEmpty() && v.title.toLowerCase().contains(name.trim().toLowerCase()))
                        found.add(v);
                if (found.isEmpty() || found.size() > MAX_RESULTS) {
                    out.writeByte(16);
                    out.writeUTF(name);
                    out.writeInt(found.isEmpty() ? 0 : MAX_RESULTS); // "Over N venues found"
                } else {
                    out.writeByte(13);
                    out.writeUTF(name);
                    out.writeInt(found.size());
                    for (Venue v : found) {
                        out.writeInt(v.id);
                        out.writeUTF(v.title);
                        out.writeUTF(v.address);
                        out.writeInt(v.bucket);
                    }
                }
                count[0]++;
                return;
            }
            default:
                throw new Refusal(-6, 0, "Unknown request " + code);
        }
    }

    User requireUser(User user) throws Refusal {
        if (user == null)
            throw new Refusal(-4, -18, "not registered");
        return user;
    }

    User requireMate(int id) throws Refusal {
        User mate = users.get(id);
        if (mate == null)
            throw new Refusal(-6, 0, "Sorry, this user could not be found.");
        return mate;
    }

    Venue venue(int id) {
        Venue v = venues.get(id);
        if (v == null) {
            v = new Venue();
            v.id = id;
            v.title = "Venue " + id;
        }
        return v;
    }

    void poll(User user, long now, DataOutputStream out, int[] count) throws IOException {
        List<User> others = new ArrayList<>();
        for (User u : users.values())
            if ((u == user || user.linked.contains(u.id)) && !user.blocked.contains(u.id))
                others.add(u);
        out.writeByte(2);
        out.writeInt(others.size());
        for (User u : others) {
            out.writeInt(u.id);
            writePosition(out, user, u);
            out.writeBoolean(u != user && u.checkedIn != null && u.checkinTime > user.lastPoll);
        }
        count[0]++;
        List<Message> fresh = new ArrayList<>();
        int old = 0;
        for (Message m : user.inbox) {
            if (m.delivered)
                old++;
            else if (!user.blocked.contains(m.senderId))
                fresh.add(m);
        }
        writeMessages(out, old, fresh, false);
        count[0]++;
        for (Message m : fresh)
            m.delivered = true;
        user.lastPoll = now;
    }

    void send(User sender, DataInputStream in, long now) throws IOException {
        Message m = new Message();
        in.readInt();
        m.senderId = sender.id;
        in.readInt();
        m.senderName = sender.name();
        in.readUTF();
        m.recipients = in.readUTF();
        m.body = in.readUTF();
        m.kind = in.readInt();
        m.venueId = in.readInt();
        m.venueName = in.readUTF();
        m.to = new int[in.readInt()];
        for (int i = 0; i < m.to.length; i++)
            m.to[i] = in.readInt();
        in.readLong();
        m.read = in.readBoolean();
        m.date = now;
        for (int id : m.to) {
            User r = users.get(id);
            if (r == null || r.blocked.contains(sender.id))
                continue;
            Message copy = new Message();
            copy.id = nextMessageId++;
            copy.senderId = m.senderId;
            copy.senderName = m.senderName;
            copy.recipients = m.recipients;
            copy.body = m.body;
            copy.kind = m.kind;
            copy.venueId = m.venueId;
            copy.venueName = m.venueName;
            copy.to = m.to;
            copy.date = m.date;
            copy.read = m.read;
            r.inbox.add(copy);
        }
    }

    void writeMessages(DataOutputStream out, int total, List<Message> list, boolean read) throws IOException {
        out.writeByte(3);
        out.writeInt(total);
        out.writeInt(list.size());
        for (Message m : list) {
            out.writeInt(m.id);
            out.writeInt(m.senderId);
            out.writeUTF(m.senderName);
            out.writeUTF(m.recipients);
            out.writeUTF(m.body);
            out.writeInt(m.kind);
            out.writeInt(m.venueId);
            out.writeUTF(m.venueName);
            out.writeInt(m.to.length);
            for (int id : m.to)
                out.writeInt(id);
            out.writeLong(m.date);
            out.writeBoolean(read || m.read);
        }
    }

    /** Response 8: the mate as the requesting user sees it. */
    void writeMate(DataOutputStream out, User viewer, User mate) throws IOException {
        out.writeByte(8);
        out.writeInt(mate.id);
        out.writeInt(1); // status: a mate
        out.writeUTF(mate.name());
        out.writeInt(mate.checkedIn != null ? mate.checkedIn.city : 0);
        out.writeUTF(""); // bio
        out.writeInt(-1); // friend of
        out.writeBoolean(viewer.blocked.contains(mate.id));
        out.writeInt(0); // tags
        out.writeBoolean(true);
        out.writeInt(mate.id);
        writePosition(out, viewer, mate);
    }

    /** MatePosition.readPosition: where the user is, and whether the viewer may write to him. */
    void writePosition(DataOutputStream out, User viewer, User u) throws IOException {
        Venue v = u.checkedIn;
        out.writeInt(v != null ? v.city : 0);
        out.writeInt(v != null ? v.id : -1);
        out.writeInt(v != null ? v.bucket : -1);
        out.writeUTF(v != null ? v.title : "");
        out.writeLong(v != null ? u.checkinTime : 0);
        out.writeLong(u.lastSeen);
        out.writeBoolean(u != viewer && !u.blocked.contains(viewer.id));
    }

    /** Response 11: Venue.readFrom, version 1 (item and venue parts). */
    void writeVenue(DataOutputStream out, Venue v) throws IOException {
        out.writeByte(11);
        out.writeInt(1);
        out.writeInt(v.id);
        out.writeUTF(v.title);
        out.writeUTF(v.address);
        out.writeUTF(v.address);
        out.writeInt(v.city);
        out.writeInt(v.bucket);
        out.writeInt(v.area);
        out.writeInt(v.score);
        out.writeInt(v.votes);
        out.writeInt(0); // areas it belongs to
        out.writeInt(0); // item reviews
        out.writeUTF(""); // image
        out.writeUTF(v.title);
        out.writeUTF(v.description);
        out.writeUTF(""); // rating
        String[] details = {v.address, "", v.open, "", "", "", v.phone, v.web};
        for (String d : details)
            out.writeUTF(d);
        out.writeUTF(""); // tip
        out.writeInt(v.reviews.size());
        for (Review r : v.reviews) {
            out.writeInt(r.id);
            out.writeInt(r.venueId);
            out.writeInt(r.rating);
            out.writeUTF(r.title);
            out.writeUTF(r.body);
            out.writeUTF(r.author);
        }
        out.writeInt(0); // where to go next
    }

    /** Request 9: Venue.writeTo of a new venue. */
    Venue readVenue(DataInputStream in) throws IOException {
        Venue v = new Venue();
        int version = in.readInt();
        in.readInt(); // the phone's id
        if (version != 3) {
            v.title = in.readUTF();
            in.readUTF(); // subtitle
            v.address = in.readUTF();
            v.city = in.readInt();
            v.bucket = in.readInt();
            v.area = in.readInt();
            in.readInt(); // score
            in.readInt(); // votes
            for (int i = in.readInt(); i > 0; i--)
                in.readInt();
            for (int i = in.readInt(); i > 0; i--)
                readReview(in);
        }
        if (version != 2) {
            in.readUTF(); // image
            String name = in.readUTF();
            if (!name.isEmpty())
                v.title = name;
            v.description = in.readUTF();
            in.readUTF(); // rating
            String[] details = new String[8];
            for (int i = 0; i < 8; i++)
                details[i] = in.readUTF();
            if (!details[0].isEmpty())
                v.address = details[0];
            v.open = details[2];
            v.phone = details[6];
            v.web = details[7];
            in.readUTF(); // tip
            for (int i = in.readInt(); i > 0; i--)
                readReview(in);
            for (int i = in.readInt(); i > 0; i--) {
                in.readInt();
                in.readInt();
                in.readUTF();
            }
        }
        return v;
    }

    void readReview(DataInputStream in) throws IOException {
        in.readInt();
        in.readInt();
        in.readInt();
        in.readUTF();
        in.readUTF();
        in.readUTF();
    }
}
