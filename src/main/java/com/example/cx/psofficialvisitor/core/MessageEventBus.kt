package com.example.cx.psofficialvisitor.core

/**
 * EventBus消息
 * @param code 消息类型
 * @param data 消息内容
 */
class MessageEventBus<T>(val code: Int, val data: T)
