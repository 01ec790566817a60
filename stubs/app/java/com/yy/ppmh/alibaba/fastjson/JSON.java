// Stands in for the fastjson copy the app imports under its own package
// (com.yy.ppmh.alibaba.fastjson). It hands on to the served com.alibaba:fastjson 1.2.83:
// parseObject(String, Class) and parseArray(String, Class) are inherited static methods.
package com.yy.ppmh.alibaba.fastjson;

public abstract class JSON extends com.alibaba.fastjson.JSON {
}
