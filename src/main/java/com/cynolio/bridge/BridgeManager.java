/*
 * Process-wide holder for the handler that opens schema links: one party registers a SchemaParser,
 * and link clicks fetch it through getInstance.
 */
package com.cynolio.bridge;

/**
 * 链接（schema）的打开方式，由 Application 设置，链接点击时使用
 */
public class BridgeManager {

    public interface SchemaParser {
        void startSchemaParser(String schema);
    }

    private static final BridgeManager instance = new BridgeManager();

    /**
     * Null until setSchemaParser is called; a later call replaces the earlier parser.
     */
    private SchemaParser schemaParser;

    public static BridgeManager getInstance() {
        return instance;
    }

    private BridgeManager() {
    }

    public void setSchemaParser(SchemaParser schemaParser) {
        this.schemaParser = schemaParser;
    }

    public SchemaParser getSchemaParser() {
        return schemaParser;
    }
}
