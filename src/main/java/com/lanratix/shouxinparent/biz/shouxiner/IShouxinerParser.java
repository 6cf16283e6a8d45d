/*
 * Turns a scheme URI into an action and runs it; Factory supplies ready instances.
 */
package com.lanratix.shouxinparent.biz.shouxiner;

public interface IShouxinerParser {
    public void setFunctionImpl(IShouxinerFunction funcImpl);
    public void setPageImpl(IShouxinerPage pageImpl);
    public ShouxinerActioin parse(String uri);
    public void execute(String uri);

    public static class Factory {
        /**
         * Builds a new parser on each call, wired to the shared page registry; no function
         * implementation is set here.
         */
        public static IShouxinerParser newInstance() {
            IShouxinerParser sp = new ShouxinerParserImpl();
            sp.setPageImpl(IShouxinerPage.Factory.getInstance());
            return sp;
        }
    }
}
