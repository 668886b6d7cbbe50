package entity

import com.xinbida.wukongim.entity.WKMsg

/** A message of the chat screen with its neighbours in the list. */
class UiChatMsgItemEntity(val wkMsg: WKMsg, val previousMsg: WKMsg?, val nextMsg: WKMsg?)
