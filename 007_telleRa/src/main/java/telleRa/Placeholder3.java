package telleRa;

public class Placeholder3 {}
