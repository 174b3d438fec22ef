package com.dorlavio.app;

public class ConvertidorSHA {
}
