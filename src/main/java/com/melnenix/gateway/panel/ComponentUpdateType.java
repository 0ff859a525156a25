package com.melnenix.gateway.panel;

/**
 * Decides how refresh pushes a component to the panel; READONLY components are never sent.
 */
public enum ComponentUpdateType {

  LIST,      //update data-row in list
  TXT,       //update fix txt
  VAL,       //update fix number
  READONLY   //read device value only

}
