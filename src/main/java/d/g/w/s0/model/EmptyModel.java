package d.g.w.s0.model;

/**
 * @des 这里的model可以任意替换，主要起占位作用
 */
public class EmptyModel {
}
