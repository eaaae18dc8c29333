/*
 * Stand-in for the browser's HTML engine: owns a document, reads it with the JDK's HTML parser,
 * lays it out as simple inline flow, paints its text and drives the Swing view (DocView) through
 * the hooks below: form controls, scrollers, embedded objects, frames, scrolling and events.
 */
package ice.pilots.html4;

import ice.debug.Debug;
import ice.storm.Pilot;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import org.w3c.dom.events.EventListener;

/**
 * A reduced HTML engine. Its abstract hooks are the view's part. load() must run before layout,
 * painting or events: it parses the document into the node tree, builds styles and painters, lays
 * out the page and repaints.
 */
public abstract class DocPaneXml {

    private static final List BLOCK_TAGS = Arrays.asList(new String[]{"p", "br", "div", "h1",
            "h2", "h3", "h4", "h5", "h6", "li", "tr", "form"});
    private static final List HIDDEN_TAGS = Arrays.asList(new String[]{"head", "title", "script",
            "style"});
    private static final List TEXT_TYPES = Arrays.asList(new String[]{"text", "password", "file",
            "textarea"});
    private static final int MARGIN = 8;
    private static final int DIVIDER = 6;
    private static final int STEP = 40;

    ThePilot pilot;
    String title;
    private DElement document;
    private DElement body;
    private URL base;
    /** The page's words (Run) and boxes (ObjectBox) in layout order. */
    private final ArrayList items = new ArrayList();
    /** The form controls in document order. */
    private final ArrayList controls = new ArrayList();
    private final ArrayList painters = new ArrayList();
    private DElement frameset;
    private final ArrayList frames = new ArrayList();
    private final ArrayList dividers = new ArrayList();
    private int docWidth;
    private int docHeight;
    private int layoutWidth = -1;
    private DElement focusNode;
    private DElement pressNode;
    private int cursorType = Cursor.DEFAULT_CURSOR;

    /** A word laid out on the page. */
    static class Run {
        String text;
        DElement element;
        Font font;
        int x;
        int y;
        int width;
        int height;
        int ascent;
    }

    /** Places words and boxes left to right, wrapping at the right edge. */
    static class Flow {
        final ArrayList items;
        final int left;
        final int right;
        int x;
        int y;
        int lineHeight;
        int maxX;

        Flow(ArrayList items, int left, int top, int right) {
            this.items = items;
            this.left = left;
            this.right = right;
            x = left;
            y = top;
        }

        int place(int w, int h) {
            if (x > left && x + w > right) {
                newLine();
            }
            int px = x;
            x += w;
            lineHeight = Math.max(lineHeight, h);
            maxX = Math.max(maxX, x);
            return px;
        }

        void newLine() {
            if (x > left) {
                y += lineHeight;
                x = left;
                lineHeight = 0;
            }
        }

        int bottom() {
            return y + lineHeight;
        }
    }

    // ---- hooks of the view

    protected abstract void init(int topLevel);

    public abstract void updateScrollbars(boolean rtl);

    public abstract int getScrollX();

    public abstract int getScrollY();

    public abstract int getPaneWidth();

    public abstract int getPaneHeight();

    public abstract void setScrollPosition(int sx, int sy);

    public abstract void setPaneBounds(int x, int y, int width, int height);

    public abstract void revalidate();

    public abstract void reqRepaint();

    public abstract void reqRepaint(int x, int y, int w, int h);

    public abstract void reqClear();

    public abstract boolean doesAutoRepaint();

    public abstract void setCursor(int type);

    protected abstract Component getPaneComponent();

    protected abstract ObjectPainter createFormControl(DElement e);

    protected abstract ObjectPainter createScroller();

    protected abstract Container createEmbeddedContainer(EmbeddedObject obj, Component c);

    protected abstract Component createFramesDividerComponent();

    protected abstract void checkAwtTree(ObjectBox box, Component c);

    protected abstract void onNodeSelectCall(DNode node);

    protected abstract void onNodeBlurEvent(DOMUIEvent uiEvent, DNode node);

    protected abstract void onNodeFocusEvent(DOMUIEvent uiEvent, DNode node);

    // ---- loading

    /**
     * Reads a document and shows it in place of the current one.
     */
    void load(URL url, InputStream in) throws IOException {
        disposePainters();
        reqClear();
        base = url;
        title = null;
        focusNode = pressNode = null;
        frameset = null;
        frames.clear();
        dividers.clear();
        DElement root = new DElement("#document");
        root.owner = this;
        root.css = new CSSAttribs(null, root);
        try {
            parse(new InputStreamReader(in, "UTF-8"), root);
        } finally {
            in.close();
        }
        document = body = root;
        build(root, null);
        layout();
        updateScrollbars(isRtl(root));
        revalidate();
        reqRepaint();
    }

    void clear() {
        disposePainters();
        document = null;
        items.clear();
        reqClear();
        reqRepaint();
    }

    private void disposePainters() {
        for (int i = 0; i < painters.size(); i++) {
            ((ObjectPainter) painters.get(i)).dispose();
        }
        painters.clear();
        controls.clear();
    }

    private void parse(java.io.Reader reader, final DElement root) throws IOException {
        new ParserDelegator().parse(reader, new HTMLEditorKit.ParserCallback() {
            DElement current = root;

            public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
                current = add(t, a);
            }

            public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
                if (!a.isDefined(HTML.Attribute.ENDTAG)) {
                    add(t, a);
                }
            }

            public void handleEndTag(HTML.Tag t, int pos) {
                for (DElement e = current; e != root; e = e.parent) {
                    if (e.getTagName().equals(t.toString())) {
                        current = e.parent;
                        return;
                    }
                }
            }

            public void handleText(char[] data, int pos) {
                DNode n = new DNode();
                n.text = new String(data);
                n.owner = DocPaneXml.this;
                n.parent = current;
                current.children.add(n);
            }

            private DElement add(HTML.Tag t, MutableAttributeSet a) {
                String tag = t.toString().toLowerCase();
                DElement e;
                if (tag.equals("input") || tag.equals("textarea")) {
                    e = new DInputElement(tag);
                } else if (tag.equals("select")) {
                    e = new DSelectElement(tag);
                } else if (tag.equals("option")) {
                    e = new DOptionElement(tag);
                } else {
                    e = new DElement(tag);
                }
                for (Enumeration names = a.getAttributeNames(); names.hasMoreElements(); ) {
                    Object name = names.nextElement();
                    if (!"_implied_".equals(name.toString())) {
                        e.initAttribute(name.toString(), a.getAttribute(name).toString());
                    }
                }
                e.owner = DocPaneXml.this;
                e.parent = current;
                current.children.add(e);
                if (e instanceof DOptionElement) {
                    DSelectElement select = (DSelectElement) e.ancestor("select");
                    if (select != null) {
                        ((DOptionElement) e).select = select;
                        ((DOptionElement) e).selected = e.getAttribute("selected") != null;
                        select.options.add(e);
                    }
                }
                return e;
            }
        }, true);
    }

    /**
     * Computes the style of every element and makes the painters, scrollers, embedded objects
     * and frames of the document.
     */
    private void build(DElement e, ScrollBox scroll) {
        for (int i = 0; i < e.children.size(); i++) {
            if (!(e.children.get(i) instanceof DElement)) {
                continue;
            }
            DElement c = (DElement) e.children.get(i);
            String tag = c.getTagName();
            c.css = new CSSAttribs(e.css, c);
            if (c instanceof DInputElement) {
                ((DInputElement) c).reset();
            }
            if (tag.equals("title")) {
                title = c.getText().trim();
            } else if (tag.equals("body")) {
                body = c;
                build(c, scroll);
            } else if (tag.equals("frameset")) {
                frameset = c;
                buildFrames(c);
            } else if (tag.equals("select") || tag.equals("textarea") || (tag.equals("input")
                    && !"hidden".equals(((DInputElement) c).getType()))) {
                if (addBox(c, createFormControl(c), scroll) != null) {
                    controls.add(c);
                }
            } else if (tag.equals("object")) {
                embed(c, scroll);
            } else if (tag.equals("div") && c.css.overflow) {
                ObjectBox box = addBox(c, createScroller(), scroll);
                if (box != null) {
                    box.scrollBox = new ScrollBox(box);
                }
                build(c, box != null ? box.scrollBox : scroll);
            } else {
                build(c, scroll);
            }
        }
    }

    private ObjectBox addBox(DElement e, ObjectPainter painter, ScrollBox scroll) {
        if (painter == null) {
            return null;
        }
        ObjectBox box = new ObjectBox(e, painter, scroll);
        e.painter = painter;
        e.box = box;
        painters.add(painter);
        painter.setBox(box);
        painter.setFontHints(e.css);
        if (e.css.borderNone) {
            painter.setBorderVisible(false);
        }
        return box;
    }

    /**
     * An object whose classid is java:CLASS shows a new instance of that AWT component.
     */
    private void embed(DElement e, ScrollBox scroll) {
        String classid = e.getAttribute("classid");
        if (classid == null || !classid.startsWith("java:")) {
            return;
        }
        try {
            Component c = (Component) Class.forName(classid.substring(5).trim()).newInstance();
            EmbeddedObject obj = new EmbeddedObject(e);
            ObjectBox box = new ObjectBox(e, null, scroll);
            box.width = obj.getPrefWidth();
            box.height = obj.getPrefHeight();
            box.valid = true;
            obj.box = e.box = box;
            createEmbeddedContainer(obj, c);
        } catch (Exception ex) {
            if (Debug.ex) {
                Debug.ex(ex);
            }
        }
    }

    private void buildFrames(DElement set) {
        for (int i = 0; i < set.children.size(); i++) {
            Object child = set.children.get(i);
            if (!(child instanceof DElement) || !((DElement) child).getTagName().equals("frame")) {
                continue;
            }
            DElement frame = (DElement) child;
            DocPaneXml pane = pilot.createPane(
                    "no".equalsIgnoreCase(frame.getAttribute("scrolling")) ? 2 : 1);
            ObjectBox box = new ObjectBox(frame, null, null);
            if (!frames.isEmpty()) {
                Component divider = createFramesDividerComponent();
                checkAwtTree(box, divider);
                dividers.add(divider);
            }
            checkAwtTree(box, pane.getPaneComponent());
            frames.add(pane);
            try {
                URL url = new URL(base, frame.getAttribute("src"));
                pane.load(url, url.openStream());
            } catch (Exception ex) {
                if (Debug.ex) {
                    Debug.ex(ex);
                }
            }
        }
    }

    private static boolean isRtl(DElement root) {
        for (int i = 0; i < root.children.size(); i++) {
            Object c = root.children.get(i);
            if (c instanceof DElement) {
                DElement e = (DElement) c;
                if ("rtl".equalsIgnoreCase(e.getAttribute("dir"))
                        || (e.getTagName().equals("html") && isRtl(e))) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- layout and painting

    public int getDocWidth() {
        return docWidth;
    }

    public int getDocHeight() {
        return docHeight;
    }

    /**
     * Lays the document out again when the pane's width changed.
     */
    public void paneResized() {
        if (document != null && (getPaneWidth() != layoutWidth || frameset != null)) {
            reflow();
        }
    }

    void reflow() {
        layout();
        revalidate();
        reqRepaint();
    }

    private void layout() {
        layoutWidth = getPaneWidth();
        int width = layoutWidth > 0 ? layoutWidth : 600;
        items.clear();
        if (frameset != null) {
            docWidth = docHeight = 0;
            layoutFrames(width, getPaneHeight() > 0 ? getPaneHeight() : 400);
            return;
        }
        Flow flow = new Flow(items, MARGIN, MARGIN, width - MARGIN);
        layoutChildren(document, flow);
        docWidth = flow.maxX + MARGIN;
        docHeight = flow.bottom() + MARGIN;
    }

    private void layoutChildren(DElement e, Flow flow) {
        for (int i = 0; i < e.children.size(); i++) {
            DNode child = (DNode) e.children.get(i);
            if (child.text != null) {
                layoutText(child.text, e, flow);
                continue;
            }
            DElement c = (DElement) child;
            String tag = c.getTagName();
            if (HIDDEN_TAGS.contains(tag)) {
                continue;
            }
            boolean block = BLOCK_TAGS.contains(tag);
            if (block) {
                flow.newLine();
            }
            if (tag.equals("br") && flow.x == flow.left) {
                flow.y += getPaneComponent().getFontMetrics(e.css.font).getHeight();
            }
            ObjectBox box = c.box;
            if (box == null) {
                layoutChildren(c, flow);
            } else {
                if (box.scrollBox != null) {
                    box.width = c.css.width > 0 ? c.css.width : flow.right - flow.left;
                    box.height = c.css.height > 0 ? c.css.height : 150;
                    box.painter.setPainterSize(box.width, box.height);
                } else if (!box.valid) {
                    box.width = box.painter.getPrefWidth();
                    box.height = box.painter.getPrefHeight();
                    box.painter.setPainterSize(box.width, box.height);
                    box.valid = true;
                }
                box.x = flow.place(box.width, box.height);
                box.y = flow.y;
                flow.x += 4;
                flow.items.add(box);
                if (box.scrollBox != null) {
                    ScrollBox sb = box.scrollBox;
                    sb.items.clear();
                    Flow inner = new Flow(sb.items, 4, 4, box.width - 24);
                    layoutChildren(c, inner);
                    sb.contentWidth = inner.maxX + 4;
                    sb.contentHeight = inner.bottom() + 4;
                }
            }
            if (block) {
                flow.newLine();
            }
        }
    }

    private void layoutText(String text, DElement e, Flow flow) {
        FontMetrics fm = getPaneComponent().getFontMetrics(e.css.font);
        StringTokenizer words = new StringTokenizer(text);
        while (words.hasMoreTokens()) {
            Run r = new Run();
            r.text = words.nextToken();
            r.element = e;
            r.font = e.css.font;
            r.width = fm.stringWidth(r.text);
            r.height = fm.getHeight();
            r.ascent = fm.getAscent();
            r.x = flow.place(r.width, r.height);
            r.y = flow.y;
            flow.items.add(r);
            flow.x += fm.charWidth(' ');
        }
    }

    private void layoutFrames(int width, int height) {
        String spec = frameset.getAttribute("cols");
        boolean across = spec != null;
        if (!across) {
            spec = frameset.getAttribute("rows");
        }
        int n = frames.size();
        int[] sizes = frameSizes(spec == null ? "*" : spec, n,
                (across ? width : height) - DIVIDER * Math.max(0, n - 1));
        int pos = 0;
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                Component d = (Component) dividers.get(i - 1);
                if (across) {
                    d.setBounds(pos, 0, DIVIDER, height);
                } else {
                    d.setBounds(0, pos, width, DIVIDER);
                }
                pos += DIVIDER;
            }
            DocPaneXml pane = (DocPaneXml) frames.get(i);
            if (across) {
                pane.setPaneBounds(pos, 0, sizes[i], height);
            } else {
                pane.setPaneBounds(0, pos, width, sizes[i]);
            }
            pos += sizes[i];
        }
    }

    /**
     * Sizes of a rows or cols list: pixels, percentages of the total, and "*" sharing the rest.
     */
    static int[] frameSizes(String spec, int n, int total) {
        String[] parts = spec.split(",");
        int[] sizes = new int[n];
        int rest = total;
        int stars = 0;
        for (int i = 0; i < n; i++) {
            String p = i < parts.length ? parts[i].trim() : "*";
            if (p.endsWith("*")) {
                sizes[i] = -1;
                stars++;
                continue;
            }
            int v;
            try {
                v = Integer.parseInt(p.replace("%", ""));
            } catch (NumberFormatException ex) {
                v = 0;
            }
            sizes[i] = p.endsWith("%") ? total * v / 100 : v;
            rest -= sizes[i];
        }
        for (int i = 0; i < n; i++) {
            if (sizes[i] < 0) {
                sizes[i] = Math.max(0, rest / stars);
            }
        }
        return sizes;
    }

    /**
     * Paints the page's text at the scroll offset, or with a scroller's box the text inside it,
     * and has each box painter draw itself.
     */
    public void paintContent(Graphics g, ObjectBox scroller) {
        ArrayList list = scroller == null ? items : scroller.scrollBox.items;
        int dx = scroller == null ? -getScrollX() : 0;
        int dy = scroller == null ? -getScrollY() : 0;
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            if (item instanceof Run) {
                Run r = (Run) item;
                g.setFont(r.font);
                g.setColor(r.element.css.color);
                g.drawString(r.text, r.x + dx, r.y + r.ascent + dy);
            } else if (((ObjectBox) item).painter != null) {
                ObjectBox b = (ObjectBox) item;
                g.translate(b.x + dx, b.y + dy);
                b.painter.draw(g);
                g.translate(-b.x - dx, -b.y - dy);
            }
        }
    }

    /**
     * Clamps a scroll position to the document's width.
     */
    public int getScrollX(int sx) {
        return Math.max(0, Math.min(sx, docWidth - getPaneWidth()));
    }

    public int getScrollY(int sy) {
        return Math.max(0, Math.min(sy, docHeight - getPaneHeight()));
    }

    // ---- events

    protected boolean checkDocumentId() {
        return document != null;
    }

    protected DOMUIEvent createDomUIEvent(int typeId) {
        return new DOMUIEvent(typeId);
    }

    public ObjectPainter getNodePainter(DNode node) {
        return node instanceof DElement ? ((DElement) node).painter : null;
    }

    public Pilot getPilot() {
        return pilot;
    }

    /**
     * The element of the painter that is the component or holds it.
     */
    private static DElement nodeOf(Component c) {
        for (; c != null; c = c.getParent()) {
            if (c instanceof ObjectPainter && ((ObjectPainter) c).getBox() != null) {
                return ((ObjectPainter) c).getBox().element;
            }
        }
        return null;
    }

    private DElement elementAt(int x, int y) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof Run) {
                Run r = (Run) items.get(i);
                if (x >= r.x && x < r.x + r.width && y >= r.y && y < r.y + r.height) {
                    return r.element;
                }
            }
        }
        return body;
    }

    /**
     * Dispatches a mouse event to the element's listeners and does the default action of a
     * click on a control.
     */
    protected boolean uiEvent(DOMUIEvent event, MouseEvent me, EventListener target) {
        DElement node = nodeOf(me.getComponent());
        if (node == null) {
            node = elementAt(event.getPosX(), event.getPosY());
        }
        event.systemEvent = me;
        node.dispatchEvent(event);
        int id = event.getTypeId();
        if ((id == DOMEvent.MOUSEMOVE || id == DOMEvent.MOUSEOVER) && node.css != null
                && node.css.getCursorType() != cursorType) {
            cursorType = node.css.getCursorType();
            setCursor(cursorType);
        }
        if (id == DOMEvent.MOUSEDOWN) {
            pressNode = node;
            if (controls.contains(node)) {
                focusNode = node;
            } else if (focusNode != null) {
                moveFocus(null);
            }
        } else if (id == DOMEvent.MOUSEUP) {
            if (node == pressNode && !event.defaultDone && node instanceof DInputElement
                    && !node.getDisabled()) {
                click((DInputElement) node);
            }
            pressNode = null;
        }
        if (target != null) {
            target.handleEvent(event);
            return false;
        }
        return true;
    }

    /**
     * Dispatches a key event; Tab moves the focus and keys on the page scroll it.
     */
    protected boolean processAwtKeyEvent(Component c, KeyEvent e, EventListener target) {
        DElement node = nodeOf(c);
        int id = e.getID();
        DOMUIEvent event = createDomUIEvent(id == KeyEvent.KEY_PRESSED ? DOMEvent.KEYDOWN
                : id == KeyEvent.KEY_RELEASED ? DOMEvent.KEYUP : DOMEvent.KEYPRESS);
        event.systemEvent = e;
        (node != null ? node : body).dispatchEvent(event);
        if (e.getKeyCode() == KeyEvent.VK_TAB || e.getKeyChar() == '\t') {
            if (id == KeyEvent.KEY_PRESSED) {
                if (controls.contains(node)) {
                    focusNode = node;
                }
                tab(e.isShiftDown() ? -1 : 1);
            }
            e.consume();
            return false;
        }
        if (e.getKeyCode() == KeyEvent.VK_SPACE && node instanceof DInputElement
                && !TEXT_TYPES.contains(((DInputElement) node).getType())) {
            // Space does what a click does, through the document; the control never toggles itself.
            if (id == KeyEvent.KEY_RELEASED && !event.defaultDone && !node.getDisabled()) {
                click((DInputElement) node);
            }
            return false;
        }
        if (node == null && id == KeyEvent.KEY_PRESSED && scrollKey(e.getKeyCode())) {
            return false;
        }
        if (target != null) {
            target.handleEvent(event);
            return false;
        }
        return true;
    }

    protected void notifyFocusGain() {
        DElement node = nodeOf(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
        if (controls.contains(node)) {
            focusNode = node;
        }
    }

    /**
     * The focused control is kept, so Tab goes on from it when the pane gets the focus back.
     */
    protected void notifyFocusLost() {
    }

    private boolean scrollKey(int code) {
        int sx = getScrollX();
        int sy = getScrollY();
        int page = Math.max(STEP, getPaneHeight() - STEP);
        switch (code) {
            case KeyEvent.VK_UP: sy -= STEP; break;
            case KeyEvent.VK_DOWN: sy += STEP; break;
            case KeyEvent.VK_LEFT: sx -= STEP; break;
            case KeyEvent.VK_RIGHT: sx += STEP; break;
            case KeyEvent.VK_PAGE_UP: sy -= page; break;
            case KeyEvent.VK_PAGE_DOWN: sy += page; break;
            case KeyEvent.VK_HOME: sy = 0; break;
            case KeyEvent.VK_END: sy = docHeight; break;
            default: return false;
        }
        setScrollPosition(sx, sy);
        return true;
    }

    private void tab(int dir) {
        ArrayList order = new ArrayList();
        for (int i = 0; i < controls.size(); i++) {
            if (!((DElement) controls.get(i)).getDisabled()) {
                order.add(controls.get(i));
            }
        }
        if (order.isEmpty()) {
            return;
        }
        int i = order.indexOf(focusNode);
        i = i < 0 ? (dir > 0 ? 0 : order.size() - 1) : (i + dir + order.size()) % order.size();
        moveFocus((DElement) order.get(i));
    }

    /**
     * Blurs the focused control and focuses the next one, or none.
     */
    private void moveFocus(DElement next) {
        DOMUIEvent blur = createDomUIEvent(DOMEvent.BLUR);
        blur.relatedTarget = next;
        if (focusNode != null) {
            focusNode.dispatchEvent(blur);
            onNodeBlurEvent(blur, focusNode);
        }
        focusNode = next;
        if (next == null) {
            return;
        }
        // The page scrolls on both axes to the control, or to the scroll box that holds it.
        ObjectBox box = next.box;
        while (box.ancestorScrollBox != null) {
            box = box.ancestorScrollBox.getObjectBox();
        }
        int sx = getScrollX();
        int sy = getScrollY();
        if (box.x < sx || box.x + box.width > sx + getPaneWidth()) {
            sx = box.x - MARGIN;
        }
        if (box.y < sy || box.y + box.height > sy + getPaneHeight()) {
            sy = box.y - MARGIN;
        }
        if (sx != getScrollX() || sy != getScrollY()) {
            setScrollPosition(sx, sy);
        }
        DOMUIEvent focus = createDomUIEvent(DOMEvent.FOCUS);
        next.dispatchEvent(focus);
        onNodeFocusEvent(focus, next);
        if (next instanceof DInputElement && TEXT_TYPES.contains(((DInputElement) next).getType())
                && !"file".equals(((DInputElement) next).getType())) {
            onNodeSelectCall(next);
        }
    }

    // ---- forms

    private void click(DInputElement e) {
        String type = e.getType();
        DElement form = e.ancestor("form");
        if (type.equals("checkbox")) {
            e.setChecked(!e.getChecked());
        } else if (type.equals("radio")) {
            for (int i = 0; i < controls.size(); i++) {
                Object o = controls.get(i);
                if (o != e && o instanceof DInputElement && ((DInputElement) o).getChecked()
                        && "radio".equals(((DInputElement) o).getType())
                        && ((DElement) o).ancestor("form") == form
                        && String.valueOf(e.getName()).equals(((DElement) o).getName())) {
                    ((DInputElement) o).setChecked(false);
                }
            }
            e.setChecked(true);
        } else if (type.equals("submit") && form != null) {
            StringBuffer data = new StringBuffer();
            formData(form, e, data);
            // Submit here only reports the encoded form data as a statusLine property change.
            // Nothing is sent and no page is loaded, whereas a browser engine sends the form to
            // its action.
            pilot.firePropertyChange("statusLine", null, "Submit " + data);
        } else if (type.equals("reset") && form != null) {
            resetForm(form);
        }
    }

    /**
     * Appends NAME=VALUE pairs of the form's named, enabled controls.
     */
    private static void formData(DElement e, DInputElement submitter, StringBuffer sb) {
        for (int i = 0; i < e.children.size(); i++) {
            if (!(e.children.get(i) instanceof DElement)) {
                continue;
            }
            DElement c = (DElement) e.children.get(i);
            String name = c.getName();
            if (c instanceof DSelectElement) {
                DSelectElement s = (DSelectElement) c;
                for (int j = 0; name != null && !s.getDisabled() && j < s.getLength(); j++) {
                    if (s.getMultiple() ? s.getOption(j).getSelected() : j == s.getSelectedIndex()) {
                        append(sb, name, s.getOption(j).getValue());
                    }
                }
            } else if (c instanceof DInputElement) {
                DInputElement in = (DInputElement) c;
                String type = in.getType();
                String value = in.getValue();
                if (name == null || in.getDisabled()) {
                    continue;
                }
                if (type.equals("checkbox") || type.equals("radio")) {
                    if (in.getChecked()) {
                        append(sb, name, value == null ? "on" : value);
                    }
                } else if (in == submitter || !(type.equals("submit") || type.equals("button")
                        || type.equals("reset"))) {
                    append(sb, name, value == null ? "" : value);
                }
            } else {
                formData(c, submitter, sb);
            }
        }
    }

    private static void append(StringBuffer sb, String name, String value) {
        try {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(name, "UTF-8")).append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    /**
     * Puts every control of the form back to its starting value.
     */
    private static void resetForm(DElement e) {
        for (int i = 0; i < e.children.size(); i++) {
            if (!(e.children.get(i) instanceof DElement)) {
                continue;
            }
            DElement c = (DElement) e.children.get(i);
            if (c instanceof DSelectElement) {
                DSelectElement s = (DSelectElement) c;
                for (int j = 0; j < s.getLength(); j++) {
                    s.getOption(j).selected = s.getOption(j).getAttribute("selected") != null;
                }
                if (s.painter instanceof DSelectElement.SelectPainter) {
                    ((DSelectElement.SelectPainter) s.painter).onOptionSelectionChange();
                }
            } else if (c instanceof DInputElement) {
                DInputElement in = (DInputElement) c;
                String type = in.getType();
                if (type.equals("checkbox") || type.equals("radio")) {
                    in.setChecked(in.getAttribute("checked") != null);
                } else if (TEXT_TYPES.contains(type)) {
                    String v = type.equals("textarea") ? in.getText() : in.getAttribute("value");
                    in.setValue(v == null ? "" : v);
                }
            } else {
                resetForm(c);
            }
        }
    }
}
