// Stand-in for master.flame.danmaku.danmaku.parser.IDataSource of DanmakuFlameMaster 0.9 (not served by the
// registry): where a parser reads its danmakus from.
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {

    T data();

    void release();
}
