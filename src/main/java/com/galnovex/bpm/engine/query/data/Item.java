package com.galnovex.bpm.engine.query.data;

/**
 * 参照的一条数据
 */
public class Item {

}
