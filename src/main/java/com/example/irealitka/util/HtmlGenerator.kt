package com.example.irealitka.util
// PLACEHOLDER (to be replaced)
import com.example.irealitka.data.local.entity.AgentEntity
import com.example.irealitka.data.local.entity.PropertyEntity
object HtmlGenerator {
    fun generatePropertyListHtml(properties: List<PropertyEntity>): String = ""
    fun generatePropertyDetailHtml(property: PropertyEntity, agent: AgentEntity?): String = ""
    fun generateAgentDetailHtml(agent: AgentEntity): String = ""
}
