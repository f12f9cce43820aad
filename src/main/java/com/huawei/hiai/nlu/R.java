package com.huawei.hiai.nlu;

/**
 * 资源类
 *
 */
public final class R
{
   
} //  class R
