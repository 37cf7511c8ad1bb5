/*
 * Stand-in for the TMS (transportation management) server, for tests and the demo run.
 * Bound to 127.0.0.1; serves the data file tms-data.xml beside this source.
 */
package tms.server;

import com.sun.net.httpserver.*;
import java.awt.image.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;
import static java.nio.charset.StandardCharsets.*;

public class TmsServer {
  public final Map<String, String> devices = new ConcurrentHashMap<>();
  final Map<String, List<String>> kept = new HashMap<>();
  final Map<String, byte[]> tiffs = new HashMap<>();
  final Document doc;
  final Element root;
  final int port;
  int nextImage;
  HttpServer server;
  ExecutorService pool;

  record R(int code, String type, byte[] body) {}

  static class Fail extends RuntimeException {
    final int code;
    Fail(int code, String msg) { super(msg); this.code = code; }
  }

  public TmsServer(int port) {
    this.port = port;
    try { doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("stubs/tms/server/tms-data.xml")); }
    catch (Exception e) { throw new IllegalStateException(e); }
    root = doc.getDocumentElement();
    for (String k : List.of("positions", "callins", "confirmations", "profiles")) kept.put(k, new CopyOnWriteArrayList<>());
    for (Element i : kids(root, "images", null, null)) nextImage = Math.max(nextImage, (int) num(i, "id"));
    nextImage++;
  }

  public TmsServer start() {
    try { server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0); } catch (IOException e) { throw new UncheckedIOException(e); }
    server.setExecutor(pool = Executors.newFixedThreadPool(4));
    server.createContext("/", this::handle);
    server.start();
    return this;
  }

  public void stop() { server.stop(0); pool.shutdownNow(); }
  public List<String> kept(String kind) { return kept.getOrDefault(kind, List.of()); }

  public static void main(String[] args) {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    new TmsServer(port).start();
    System.out.println("TMS server stand-in listening on http://127.0.0.1:" + port + "/");
  }

  void handle(HttpExchange x) {
    R r;
    try {
      byte[] body = x.getRequestBody().readAllBytes();
      String path = x.getRequestURI().getPath().replaceAll("^/+|/+$", "").replaceAll("/+", "/");
      synchronized (doc) {
        Element me = auth(x.getRequestHeaders().getFirst("Authorization"));
        r = me == null ? text(401, "Unauthorized") : route(x.getRequestMethod() + " " + path, x.getRequestURI().getRawQuery(), body, me);
      }
      if (r.type().equals("tiff")) r = toPdf(r.body()); // outside the lock
    } catch (Fail f) { r = text(f.code, f.getMessage()); } catch (Exception e) { r = text(500, String.valueOf(e)); }
    try (x) {
      x.getResponseHeaders().set("Content-Type", r.type());
      int len = r.body().length;
      x.sendResponseHeaders(r.code(), len == 0 ? -1 : len);
      if (len > 0) x.getResponseBody().write(r.body());
    } catch (IOException ignored) {}
  }

  Element auth(String h) {
    if (h == null || !h.startsWith("Basic ")) return null;
    String s = "";
    try { s = new String(Base64.getDecoder().decode(h.substring(6).trim()), UTF_8); } catch (IllegalArgumentException e) {}
    int i = s.indexOf(':');
    Element u = i < 0 ? null : one(kids(root, "users", "id", s.substring(0, i)));
    return u != null && u.hasAttribute("password") && u.getAttribute("password").equals(s.substring(i + 1)) ? u : null;
  }

  R route(String k, String q, byte[] b, Element me) throws Exception {
    String[] p = Arrays.copyOf(k.split("/"), 4);
    String s1 = p[1], s2 = p[2], s3 = p[3];
    boolean mine = me.getAttribute("id").equals(s1);
    if (is(k, "GET users/login"))
      return rows(List.of(set((Element) me.cloneNode(true), "service_version", root.getAttribute("service_version"),
          "service_revision", root.getAttribute("service_revision"))));
    if (is(k, "GET users/*/(payroll|messages|accidents|alerts)")) return mine ? rows(kids(root, s2, "user_id", s1)) : text(403, "Forbidden");
    if (is(k, "PUT users/*")) {
      if (!mine) return text(403, "Forbidden");
      Element e = parse(b);
      for (String a : List.of("name", "email_address", "phone")) if (e.hasAttribute(a)) me.setAttribute(a, e.getAttribute(a));
      keep("profiles", b);
      return rows(List.of(me));
    }
    if (is(k, "PUT devices/*")) { devices.put(s1, new String(b, UTF_8)); return text(201, ""); }
    if (is(k, "DELETE devices/*")) return devices.remove(s1) != null ? text(200, "") : text(404, "No device " + s1);
    if (is(k, "GET links")) return rows(kids(root, "links", null, null));
    if (is(k, "GET drivers/*/current")) {
      Element u = one(kids(root, "users", "type_master_code", s1)), mv = u == null ? null : move(u.getAttribute("current_movement"), 0);
      return rows(mv == null ? List.of() : List.of(mv));
    }
    if (is(k, "GET drivers/*/preassignments")) return rows(kids(root, "preassignments", "driver", s1));
    if (is(k, "POST drivers/*/positions")) {
      Element e = parse(b);
      if (!s1.equals(me.getAttribute("type_master_code")) || !e.hasAttribute("latitude") || !e.hasAttribute("longitude"))
        throw new Fail(400, "Bad position");
      return keep("positions", b);
    }
    if (is(k, "POST callins")) {
      move(parse(b).getAttribute("movement_id"), 400);
      return keep("callins", b);
    }
    if (is(k, "GET movements/*")) return rows(List.of(move(s1, 404)));
    if (is(k, "GET movements/*/route")) {
      List<Element> st = kids(move(s1, 404), "stops", null, null), legs = new ArrayList<>();
      for (int i = 1; i < st.size(); i++) {
        Element f = st.get(i - 1), t = st.get(i);
        legs.add(set(doc.createElement("legs"), "sequence", "" + i, "from", place(f), "to", place(t),
            "distance", "" + miles(num(f, "latitude"), num(f, "longitude"), t)));
      }
      return rows(legs);
    }
    if (is(k, "GET movements/*/confirmationDefaults")) return rows(kids(root, "confirmations", "movement_id", s1));
    if (is(k, "POST movements/*/sendConfirmation")) {
      Element mv = move(s1, 404);
      NamedNodeMap at = parse(b).getAttributes();
      var l = new ArrayList<>(List.of("Rate confirmation", "Movement " + s1));
      for (Element s : kids(mv, "stops", null, null)) l.add(place(s));
      for (int i = 0; i < at.getLength(); i++) l.add(at.item(i).getNodeName() + ": " + at.item(i).getNodeValue());
      return new R(200, "application/pdf", pdf(l));
    }
    if (is(k, "PUT movements/*/sendConfirmation")) {
      if (parse(b).getAttribute("contactName").isEmpty()) throw new Fail(400, "contactName is required");
      return keep("confirmations", b);
    }
    if (is(k, "GET mileage/distanceToNext")) {
      var qm = new HashMap<String, String>();
      for (String kv : (q == null ? "" : q).split("&")) qm.put(kv.replaceAll("=.*", ""), URLDecoder.decode(kv.replaceAll("^[^=]*=?", ""), UTF_8));
      double la = dbl(qm.get("latitude")), lo = dbl(qm.get("longitude"));
      if (!Double.isFinite(la) || !Double.isFinite(lo)) throw new Fail(400, "Bad latitude/longitude");
      Element s = stop(qm.get("stopId"));
      if (s == null) throw new Fail(404, "No stop " + qm.get("stopId"));
      return text(200, "" + miles(la, lo, s));
    }
    if (is(k, "GET stops/*/stopNotes")) {
      Element s = stop(s1);
      List<Element> l = s == null ? List.of() : kids(s, "stopNotes", null, null);
      return rows(l.isEmpty() ? kids(root, "stopNotes", "stop_id", s1) : l);
    }
    if (is(k, "GET images/*/*/documentTypes")) return rows(kids(root, "documentTypes", null, null));
    if (is(k, "GET images/*/*")) return rows(kids(root, "images", "type", s1).stream().filter(e -> e.getAttribute("record_id").equals(s2)).toList());
    if (is(k, "POST images/*/*/*")) {
      Element dt = one(kids(root, "documentTypes", "id", s3));
      if (dt == null || b.length == 0) throw new Fail(400, dt == null ? "Unknown document type " + s3 : "Empty image");
      byte[] t = tiff(b);
      String id = "" + nextImage++;
      root.appendChild(set(doc.createElement("images"), "id", id, "type", s1, "record_id", s2, "document_type", s3,
          "descr", dt.getAttribute("descr"), "date_time", String.format("%tFT%<tT", new Date())));
      tiffs.put(id, t);
      return text(201, "IMG-" + id);
    }
    if (is(k, "GET images/*")) {
      if (kids(root, "images", "id", s1).isEmpty()) throw new Fail(404, "No image " + s1);
      return new R(200, "tiff", tiffs.containsKey(s1) ? tiffs.get(s1) : blankPage());
    }
    throw new Fail(404, "Not found");
  }

  // k is "METHOD path"; in the pattern, * is one path segment
  static boolean is(String k, String pattern) { return k.matches(pattern.replace("*", "[^/]+")); }

  R keep(String kind, byte[] b) { kept.get(kind).add(new String(b, UTF_8)); return text(201, ""); }

  Element move(String id, int status) {
    Element mv = one(kids(root, "movements", "id", id));
    if (mv == null && status > 0) throw new Fail(status, "No movement " + id);
    return mv;
  }

  Element stop(String id) {
    for (Element mv : kids(root, "movements", null, null)) {
      Element s = one(kids(mv, "stops", "id", id));
      if (s != null) return s;
    }
    return null;
  }

  static List<Element> kids(Element parent, String name, String attr, String val) {
    var l = new ArrayList<Element>();
    for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling())
      if (c instanceof Element e && (name == null || e.getTagName().equals(name)) && (attr == null || e.getAttribute(attr).equals(val))) l.add(e);
    return l;
  }

  static Element one(List<Element> l) { return l.isEmpty() ? null : l.get(0); }
  static Element set(Element e, String... kv) { for (int i = 0; i < kv.length; i += 2) e.setAttribute(kv[i], kv[i + 1]); return e; }

  static String place(Element s) { return s.getAttribute("location_name") + ", " + s.getAttribute("city_name") + ", " + s.getAttribute("state"); }

  static double num(Element e, String a) { return dbl(e.getAttribute(a)); }
  static double dbl(String s) { try { return Double.parseDouble(s); } catch (RuntimeException e) { return Double.NaN; } }

  static long miles(double la1, double lo1, Element s) {
    double la2 = num(s, "latitude"), lo2 = num(s, "longitude"), h = Math.pow(Math.sin(Math.toRadians(la2 - la1) / 2), 2)
        + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(Math.toRadians(lo2 - lo1) / 2), 2);
    return Math.round(2 * 3958.8 * Math.asin(Math.sqrt(h)));
  }

  static R text(int code, String s) { return new R(code, "text/plain; charset=UTF-8", s.getBytes(UTF_8)); }

  static R rows(List<Element> l) {
    var sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows>");
    for (Element e : l) write(e, sb);
    return new R(200, "text/xml; charset=UTF-8", sb.append("</rows>").toString().getBytes(UTF_8));
  }

  static void write(Element e, StringBuilder sb) {
    sb.append('<').append(e.getTagName());
    NamedNodeMap at = e.getAttributes();
    for (int i = 0; i < at.getLength(); i++) {
      Node a = at.item(i);
      if (!a.getNodeName().equals("password")) sb.append(' ').append(a.getNodeName()).append("=\"").append(a.getNodeValue().replace("&", "&amp;")
          .replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")).append('"');
    }
    List<Element> ch = kids(e, null, null, null);
    if (ch.isEmpty()) { sb.append("/>"); return; }
    sb.append('>');
    for (Element k : ch) write(k, sb);
    sb.append("</").append(e.getTagName()).append('>');
  }

  static Element parse(byte[] b) {
    try {
      var d = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      d.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
      return d.parse(new ByteArrayInputStream(b)).getDocumentElement();
    } catch (Exception e) { throw new Fail(400, "Malformed XML"); }
  }

  static byte[] tiff(byte[] b) throws IOException {
    String h = new String(b, ISO_8859_1);
    if (h.startsWith("II*\0") || h.startsWith("MM\0*")) return b;
    BufferedImage img = ImageIO.read(new ByteArrayInputStream(b));
    if (img == null) throw new Fail(400, "Unreadable image");
    if (img.getColorModel().hasAlpha()) { // flatten onto white for tiff2pdf
      BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
      rgb.createGraphics().drawImage(img, 0, 0, java.awt.Color.WHITE, null);
      img = rgb;
    }
    return writeTiff(img);
  }

  static byte[] writeTiff(BufferedImage img) throws IOException {
    var o = new ByteArrayOutputStream();
    if (!ImageIO.write(img, "tiff", o)) throw new IOException("No TIFF writer");
    return o.toByteArray();
  }

  static byte[] blankPage() throws IOException {
    BufferedImage img = new BufferedImage(1700, 2200, BufferedImage.TYPE_BYTE_BINARY);
    Arrays.fill(((DataBufferByte) img.getRaster().getDataBuffer()).getData(), (byte) -1);
    return writeTiff(img);
  }

  static R toPdf(byte[] tiff) throws Exception {
    Path in = Files.createTempFile("tms", ".tiff"), out = Files.createTempFile("tms", ".pdf");
    try {
      Files.write(in, tiff);
      Process p = new ProcessBuilder("tiff2pdf", "-o", out.toString(), in.toString()).redirectErrorStream(true).start();
      String msg = new String(p.getInputStream().readAllBytes(), UTF_8).trim();
      return p.waitFor() != 0 ? text(500, "tiff2pdf failed: " + msg) : new R(200, "application/pdf", Files.readAllBytes(out));
    } finally { Files.deleteIfExists(in); Files.deleteIfExists(out); }
  }

  static byte[] pdf(List<String> lines) {
    var c = new StringBuilder("BT /F1 12 Tf 14 TL 72 740 Td\n");
    for (String l : lines)
      c.append('(').append(l.replaceAll("[^\\x20-\\xFF]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
    String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
        "<< /Length " + (c.length() + 2) + " >>\nstream\n" + c + "ET\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
    StringBuilder s = new StringBuilder("%PDF-1.4\n"), x = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
    for (int i = 0; i < 5; i++) {
      x.append(String.format("%010d 00000 n \n", s.length()));
      s.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
    }
    int start = s.length();
    return s.append(x).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n").toString().getBytes(ISO_8859_1);
  }
}
