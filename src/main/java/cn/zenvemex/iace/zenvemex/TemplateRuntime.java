/*
 * Empty callbacks for rendering and clearing player info and templates; subclasses override the
 * ones they need.
 */
package cn.zenvemex.iace.zenvemex;

import cn.zenvemex.iace.core.PlatformInterface;

public abstract class TemplateRuntime extends PlatformInterface {
    public void renderPlayerInfo(String payload) {
    }

    public void renderTemplate(String payload) {
    }

    public void clearPlayerInfo() {
    }

    public void clearTemplate() {
    }
}
