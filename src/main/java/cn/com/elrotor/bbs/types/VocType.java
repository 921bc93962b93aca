package cn.com.elrotor.bbs.types;

/**
 * 所有实体的公共类型，解析器 Parser 以它为界
 */
public interface VocType {

}
