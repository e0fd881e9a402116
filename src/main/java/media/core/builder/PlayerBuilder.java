package media.core.builder;

import media.cache.CustomSourceHandler;
import media.model.ChoiceItem;
import media.player.PlayerEngine;

import java.util.List;

/**
 * 播放管理器的配置：内核、缓存处理、内核参数和超时，未设置的项沿用管理器原值
 */
public class PlayerBuilder {

    public PlayerEngine engine;
    public CustomSourceHandler sourceHandler;
    public List<ChoiceItem> optionList;
    public int timeout = -1;

    public PlayerBuilder setEngine(PlayerEngine engine) {
        this.engine = engine;
        return this;
    }

    public PlayerBuilder setSourceHandler(CustomSourceHandler sourceHandler) {
        this.sourceHandler = sourceHandler;
        return this;
    }

    public PlayerBuilder setOptionList(List<ChoiceItem> optionList) {
        this.optionList = optionList;
        return this;
    }

    public PlayerBuilder setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public PlayerEngine getEngine() {
        return engine;
    }

    public CustomSourceHandler getSourceHandler() {
        return sourceHandler;
    }

    public List<ChoiceItem> getOptionList() {
        return optionList;
    }

    public int getTimeout() {
        return timeout;
    }
}
