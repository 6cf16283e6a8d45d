/*
 * Declares how a URL is parsed into an action and executed; the factory wires the shared page
 * registry but sets no function implementation.
 */
package com.ixrorex.shouxiner.scheme.shouxiner;

public interface IShouxinerParser {
    void setPageImpl(IShouxinerPage pageImpl);
    void setFunctionImpl(IShouxinerFunction functionImpl);
    ShouxinerActioin parse(String url);
    void execute(String url);

    static class Factory {
        public static IShouxinerParser newInstance() {
            IShouxinerParser ret = new ShouxinerParserImpl();
            ret.setPageImpl(IShouxinerPage.Factory.getInstance());
            return ret;
        }
    }
}
