/*
 * Declares an XmlBeans-backed XML object type and a static factory that creates and parses
 * instances of it. The type constant resolves its schema type once, from a type system loaded
 * through the interface's own class loader. Each factory method gets a schema type loader from a
 * soft-referenced cache that is rebuilt after the collector clears it. It then passes its source
 * and options, together with that schema type, to the loader and casts the result to the interface
 * type. Variants without an options argument pass null, which leaves the loader's defaults in
 * effect.
 */
package org.openxmlformats.schemas.drawingml.x2006.main;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.lang.ref.SoftReference;
import java.net.URL;

import javax.xml.stream.XMLStreamReader;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.w3c.dom.Node;

public interface CTTextBulletTypefaceFollowText extends XmlObject {
    /**
     * Resolved when the interface is initialized; every factory call passes this handle, so each
     * instance is created or parsed against this one schema type.
     */
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(CTTextBulletTypefaceFollowText.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sD023D6490046BA0250A839A9AD24C443").resolveHandle("cttextbullettypefacefollowtextd07ftype");

    /**
     * Holds only static entry points; the private constructor at the end keeps it from being
     * instantiated.
     */
    public static final class Factory {

        /* Cached loader, released under memory pressure and recreated on demand. */
        private static SoftReference<SchemaTypeLoader> typeLoader;

        /**
         * Returns the cached loader, or builds and caches a new one; checking and replacing the
         * reference while holding the class lock gives concurrent callers one consistent cached
         * reference.
         */
        private static synchronized SchemaTypeLoader getTypeLoader() {
            SchemaTypeLoader schemaTypeLoader;
            synchronized (Factory.class) {
                SchemaTypeLoader loader = null;
                // Reading the field once into a local means the null check and the get call act on
                // the same reference.
                SoftReference<SchemaTypeLoader> softReference = typeLoader;
                if (softReference != null) {
                    // get returns null once the collector has cleared the referent, and that case
                    // falls through to the rebuild below.
                    loader = softReference.get();
                }
                if (loader == null) {
                    // Built from the class loader that defined this interface, so it sees the same
                    // compiled schema types as the type constant.
                    loader = XmlBeans.typeLoaderForClassLoader(CTTextBulletTypefaceFollowText.class.getClassLoader());
                    // A fresh soft reference lets memory pressure release this loader again later.
                    typeLoader = new SoftReference<>(loader);
                }
                schemaTypeLoader = loader;
            }
            return schemaTypeLoader;
        }

        /**
         * Creates an empty instance of the schema type; the returned object is cast, relying on
         * the loader to return the type that was asked for.
         */
        public static CTTextBulletTypefaceFollowText newInstance() {
            return (CTTextBulletTypefaceFollowText) getTypeLoader().newInstance(CTTextBulletTypefaceFollowText.type, null);
        }

        public static CTTextBulletTypefaceFollowText newInstance(XmlOptions xmlOptions) {
            return (CTTextBulletTypefaceFollowText) getTypeLoader().newInstance(CTTextBulletTypefaceFollowText.type, xmlOptions);
        }

        /**
         * Wraps an event stream of the deprecated XMLInputStream API so that its events are
         * checked against this schema type as they are read.
         */
        @Deprecated
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream stream) {
            return getTypeLoader().newValidatingXMLInputStream(stream, CTTextBulletTypefaceFollowText.type, null);
        }

        @Deprecated
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream stream, XmlOptions xmlOptions) {
            return getTypeLoader().newValidatingXMLInputStream(stream, CTTextBulletTypefaceFollowText.type, xmlOptions);
        }

        /**
         * Every parse overload follows this pattern, differing only in the kind of source handed
         * to the loader.
         */
        public static CTTextBulletTypefaceFollowText parse(File file) {
            return (CTTextBulletTypefaceFollowText) getTypeLoader().parse(file, CTTextBulletTypefaceFollowText.type, null);
        }

        public static CTTextBulletTypefaceFollowText parse(File file, XmlOptions xmlOptions) {
            return (CTTextBulletTypefaceFollowText) getTypeLoader().parse(file, CTTextBulletTypefaceFollowText.type, xmlOptions);
        }

        public static CTTextBulletTypefaceFollowText parse(InputStream inputStream) {
            return (CTTextBulletTypefaceFollowText) getTypeLoader().parse(inputStream, CTTextBulletTypefaceFollowText.type, null);
        }

        public static CTTextBulletTypefaceFollowText parse(InputStream inputStream, XmlOptions xmlOptions) {
            return (CTTextBulletTypefaceFollowText) getTypeLoader().parse(inputStream, CTTextBulletTypefaceFollowText.type, xmlOptions);
        }

        public static CTTextBulletTypefaceFollowText parse(Reader reader) {
            return (CTTextBulletTypefaceFollowText) getTypeLoader().parse(reader, CTTextBulletTypefaceFollowText.type, null);
        }

        public static CTTextBulletTypefaceFollowText parse(Reader reader, XmlOptions xmlOptions) {
            return (CTTextBulletTypefaceFollowText) getTypeLoader().parse(reader, CTTextBulletTypefaceFollowText.type, xmlOptions);
        }

        /**
         * The string is taken as XML text to parse, not as a file path or a URL.
         */
        public static CTTextBulletTypefaceFollowText parse(String str) {
            return (CTTextBulletTypefaceFollowText) getTypeLoader().parse(str, CTTextBulletTypefaceFollowText.type, null);
        }

        public static CTTextBulletTypefaceFollowText parse(String str, XmlOptions xmlOptions) {
            return (CTTextBulletTypefaceFollowText) getTypeLoader().parse(str, CTTextBulletTypefaceFollowText.type, xmlOptions);
        }

        public static CTTextBulletTypefaceFollowText parse(URL url) {
            return (CTTextBulletTypefaceFollowText) getTypeLoader().parse(url, CTTextBulletTypefaceFollowText.type, null);
        }

        public static CTTextBulletTypefaceFollowText parse(URL url, XmlOptions xmlOptions) {
            return (CTTextBulletTypefaceFollowText) getTypeLoader().parse(url, CTTextBulletTypefaceFollowText.type, xmlOptions);
        }

        /**
         * StAX variant: the loader reads its events from the given stream reader.
         */
        public static CTTextBulletTypefaceFollowText parse(XMLStreamReader streamReader) {
            return (CTTextBulletTypefaceFollowText) getTypeLoader().parse(streamReader, CTTextBulletTypefaceFollowText.type, null);
        }

        public static CTTextBulletTypefaceFollowText parse(XMLStreamReader streamReader, XmlOptions xmlOptions) {
            return (CTTextBulletTypefaceFollowText) getTypeLoader().parse(streamReader, CTTextBulletTypefaceFollowText.type, xmlOptions);
        }

        /**
         * Deprecated counterpart that reads from the older XMLInputStream API instead of StAX.
         */
        @Deprecated
        public static CTTextBulletTypefaceFollowText parse(XMLInputStream stream) {
            return (CTTextBulletTypefaceFollowText) getTypeLoader().parse(stream, CTTextBulletTypefaceFollowText.type, null);
        }

        @Deprecated
        public static CTTextBulletTypefaceFollowText parse(XMLInputStream stream, XmlOptions xmlOptions) {
            return (CTTextBulletTypefaceFollowText) getTypeLoader().parse(stream, CTTextBulletTypefaceFollowText.type, xmlOptions);
        }

        /**
         * DOM variant: builds the object from an existing node rather than from serialized text.
         */
        public static CTTextBulletTypefaceFollowText parse(Node node) {
            return (CTTextBulletTypefaceFollowText) getTypeLoader().parse(node, CTTextBulletTypefaceFollowText.type, null);
        }

        public static CTTextBulletTypefaceFollowText parse(Node node, XmlOptions xmlOptions) {
            return (CTTextBulletTypefaceFollowText) getTypeLoader().parse(node, CTTextBulletTypefaceFollowText.type, xmlOptions);
        }

        private Factory() {
        }
    }
}
